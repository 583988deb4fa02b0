/*
 * Wraps a single child view and lets the user pinch to change a zoom factor held between 1 and 4,
 * and drag horizontally while zoomed in. One touch listener sorts each event into the NONE, DRAG
 * or ZOOM mode and updates the finger origin and offsets. It then passes the event to a
 * ScaleGestureDetector, whose onScale callback updates the factor. Finally it clamps the
 * horizontal offset to a range that widens with the factor and writes it as the X translation of
 * the first child.
 */
package ru.priridex.cesar.home.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout
    extends FrameLayout
    implements ScaleGestureDetector.OnScaleGestureListener {

  private static final float MIN_ZOOM = 1.0f;
  private static final float MAX_ZOOM = 4.0f;
  public Mode mode = Mode.NONE;

  /**
   * The zoom factor stays within MIN_ZOOM and MAX_ZOOM; here it feeds the drag range calculation
   * and the check that lets a drag start.
   */
  public float scale = 1.0f;
  /**
   * The last applied scale factor, or 0 when the next factor must be taken without comparing
   * signs.
   */
  public float lastScaleFactor = 0f;

  // Где был зажат первый палец
  public float touchStartX = 0f;
  public float touchStartY = 0f;

  // Сдвиг контента
  public float offsetX = 0f;
  public float offsetY = 0f;

  // Последний сдвиг контента. Используется при отпускании и повторном нажатии
  // для корректного пересчёта положения
  public float savedOffsetX = 0f;
  public float savedOffsetY = 0f;

  public ZoomLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTouchHandling(context);
  }

  public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initTouchHandling(context);
  }

  public ZoomLayout(Context context) {
    super(context);
    initTouchHandling(context);
  }

  @Override
  public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
    float sf = scaleGestureDetector.getScaleFactor();

    // Если знак фактора сменился, сбрасываем последний фактор и пропускаем событие
    if (lastScaleFactor == 0 || Math.signum(sf) == Math.signum(lastScaleFactor)) {
      scale *= sf;
      scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
      lastScaleFactor = sf;
    } else {
      lastScaleFactor = 0;
    }
    return true;

  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

  }

  public final void updateContentOffset() {
    View v = getContentView();
    v.setTranslationX(offsetX);
  }

  public final View getContentView() {
    return getChildAt(0);
  }

  // Инициализация диспетчера событий
  public final void initTouchHandling(Context context) {
    final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            // At scale 1 a single finger leaves the mode at NONE.
            if (scale > MIN_ZOOM) {

              // Запоминаем режим перетаскивания
              mode = Mode.DRAG;

              // Положение неподвижного пальца пересчитываем вне тренслейшена,
              // чтобы можно было свободно отпустить и повторно схватить без рывков
              touchStartX = event.getX() - savedOffsetX;
              touchStartY = event.getY() - savedOffsetY;
            }
            break;
          case MotionEvent.ACTION_UP:
            mode = Mode.NONE;
            // Запоминаем текущее смещение
            savedOffsetX = offsetX;
            savedOffsetY = offsetY;
            break;
          case MotionEvent.ACTION_POINTER_DOWN:
            mode = Mode.ZOOM;
            break;
          case MotionEvent.ACTION_POINTER_UP:
            mode = Mode.DRAG;
            // Пересчитываем точку начала от оставшегося пальца, чтобы не было рывка
            int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
            touchStartX = event.getX(remainingIndex) - offsetX;
            touchStartY = event.getY(remainingIndex) - offsetY;
            break;
          case MotionEvent.ACTION_MOVE:
            if (mode == Mode.DRAG) {

              // При перетаскивании пересчитываем положение после сдвига
              offsetX = event.getX() - touchStartX;
              offsetY = event.getY() - touchStartY;
            }
            break;
        }

        // Вызываем обработчик масштабирования, он отрабатывает в onScale()
        scaleDetector.onTouchEvent(event);

        // Ограничиваем сдвиг по X краями контента и применяем его
        if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
          // Stops the parent from intercepting the rest of the gesture while dragging or pinching.
          getParent().requestDisallowInterceptTouchEvent(true);
          // The limit is (width minus width divided by scale) divided by 2, times scale. A width
          // of 1000 at scale 2 gives (1000 - 500) / 2 * 2 = 500, so the offset stays within -500
          // to 500; at scale 1 the limit is 0.
          float maxX = (getContentViewOf(ZoomLayout.this).getWidth() - (float) getContentViewOf(ZoomLayout.this).getWidth() / scale) / 2 * scale;
          offsetX = Math.min(Math.max(offsetX, -maxX), maxX);
          applyContentOffset(ZoomLayout.this);
        }

        // Returning true for every action keeps the following events of the gesture coming to this
        // listener.
        return true;
      }
    });
  }

  /**
   * The static accessors below read or write the same fields the touch listener uses, and each
   * setter returns the value it assigned.
   */
  public static View getContentViewOf(ZoomLayout viewport) {
    return viewport.getContentView();
  }

  public static void applyContentOffset(ZoomLayout viewport) {
    viewport.updateContentOffset();
  }

  public static float getScale(ZoomLayout viewport) {
    return viewport.scale;
  }

  public static Mode getMode(ZoomLayout viewport) {
    return viewport.mode;
  }

  public static Mode setMode(ZoomLayout viewport, Mode mode) {
    return viewport.mode = mode;
  }

  public static float getTouchStartX(ZoomLayout viewport) {
    return viewport.touchStartX;
  }

  public static float setTouchStartX(ZoomLayout viewport, float value) {
    return viewport.touchStartX = value;
  }

  public static float getSavedOffsetX(ZoomLayout viewport) {
    return viewport.savedOffsetX;
  }

  public static float setSavedOffsetX(ZoomLayout viewport, float value) {
    return viewport.savedOffsetX = value;
  }

  public static float getTouchStartY(ZoomLayout viewport) {
    return viewport.touchStartY;
  }

  public static float setTouchStartY(ZoomLayout viewport, float value) {
    return viewport.touchStartY = value;
  }

  public static float getSavedOffsetY(ZoomLayout viewport) {
    return viewport.savedOffsetY;
  }

  public static float setSavedOffsetY(ZoomLayout viewport, float value) {
    return viewport.savedOffsetY = value;
  }

  public static float getOffsetX(ZoomLayout viewport) {
    return viewport.offsetX;
  }

  public static float setOffsetX(ZoomLayout viewport, float value) {
    return viewport.offsetX = value;
  }

  public static float getOffsetY(ZoomLayout viewport) {
    return viewport.offsetY;
  }

  public static float setOffsetY(ZoomLayout viewport, float value) {
    return viewport.offsetY = value;
  }

  public enum Mode {
    NONE, DRAG, ZOOM
  }

}

/*
 * An AbstractModel subclass that declares no members of its own and only carries what it inherits.
 */
package ru.priridex.cesar.home.model.camera;

import com.dravera.android.androidframework.model.base.AbstractModel;

public class TimeArchiveVideoModel extends AbstractModel {

}

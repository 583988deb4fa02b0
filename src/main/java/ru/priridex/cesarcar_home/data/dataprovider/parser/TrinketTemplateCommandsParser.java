/*
 * Loads a key template from Android XML resources: its button and blink templates, and the image
 * sets the template names. It then binds buttons to images according to a trinket state.
 * loadTemplate must run parseTemplate before parseCommandImages, because the second reads the
 * resource name the first stores from the CarKey element. applyState fills each button's images
 * and state, and findImageByTag reads them. The lists are only appended to, so loading again adds
 * entries beside the earlier ones.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.utils.Utils;

public class TrinketTemplateCommandsParser {
	public ArrayList<TrinketButtonTemplate> buttons = new ArrayList<TrinketButtonTemplate>();
	public ArrayList<TrinketButtonTemplate> blinkButtons = new ArrayList<TrinketButtonTemplate>();
	public ArrayList<TrinketButtonImagesParser> commandImages = new ArrayList<TrinketButtonImagesParser>();
	public ArrayList<TrinketButtonImagesParser> blinkImages = new ArrayList<TrinketButtonImagesParser>();
	public TrinketState state;
	public String templateName;
	public String xml;
	public String image;
	public String commandsImages;
	public String carKeyName;
	public String map;
	public Context ctx;
	
	public TrinketTemplateCommandsParser(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Returns the value from the first blink image set with this name that defines the given state
	 * key. A same-named set without the key is passed over, and "Empty" is returned when nothing
	 * matches.
	 */
	public String getBlinkImage(String blickName, String state) {
		
		for (TrinketButtonImagesParser button: blinkImages) {
			if (button.getName().equals(blickName)) { 
				if (button.getParams().containsKey(state)) {
					return button.getParams().get(state);
				}
			}
		}		
		return "Empty";
	}
	
	public ArrayList<TrinketButtonTemplate>getBlinkButtons() {
		return this.blinkButtons;
	}
	
	public ArrayList<TrinketButtonTemplate>getButtons() {
		return buttons;
	}
	
	public String getTemplateName() {
		return templateName;
	}
	
	public String getXml2() {
		return xml;
	}
	
	/**
	 * Uses the first button with this tag that has images, and returns its image for the current
	 * state or else its "default" image. A button with neither key is passed over. Null means no
	 * match, which includes buttons whose images applyState cleared.
	 */
	public String findImageByTag(int tag) {
		for (TrinketButtonTemplate button: buttons) {
			TrinketButtonImagesParser params = button.getImages();
			if (button.getTag()==tag && params!=null) {
				if (params.getParams().containsKey(button.getState())) {
					return params.getParams().get(button.getState());
				} else if (params.getParams().containsKey("default")) {					
					return params.getParams().get("default");
				}
			}
		}
		return null;
	}
	
	public final void parseCommandImages() {
		// commandsImages stays null until parseTemplate has seen a CarKey element with
		// commands_images.
		int id = Utils.getResourceId(ctx, commandsImages); 
		XmlResourceParser xml = ctx.getResources().getXml(id);
		
		int event=-1;
		try {
			// Each turn reads the current event, handles a start tag, then advances. On a parse
			// error the stack trace is printed and whatever was read so far is kept, and the
			// finally block closes the resource parser either way.
			while (event != XmlPullParser.END_DOCUMENT) {
				event = xml.getEventType();
				if (xml.getEventType()==XmlPullParser.START_TAG) {
					String name = xml.getName();
					if (name.equals("Command")) {
						TrinketButtonImagesParser button = new TrinketButtonImagesParser(xml);
						commandImages.add(button);
					} else if (name.equals("Blick")) {
						TrinketButtonImagesParser button = new TrinketButtonImagesParser(xml);
						blinkImages.add(button);
					}
				}
				xml.next();				
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
	}
	
	public void loadTemplate(String templateUrl) {
		parseTemplate(templateUrl);
		parseCommandImages();		
	}
	
	public final void parseTemplate(String templateUrl) {
		this.templateName = templateUrl;
		int id = Utils.getResourceId(ctx, templateUrl); 
		XmlResourceParser xml = ctx.getResources().getXml(id);
		int event=-1;
		try {
			while (event != XmlPullParser.END_DOCUMENT) {
				event = xml.getEventType();
				if (xml.getEventType()==XmlPullParser.START_TAG) {
					String name = xml.getName();
					if (name.equals("CarKey")) {
						carKeyName = xml.getAttributeValue(null, "name");
						image = xml.getAttributeValue(null, "image");
						this.xml = xml.getAttributeValue(null, "xml");
						map = xml.getAttributeValue(null, "map");
						commandsImages = xml.getAttributeValue(null, "commands_images");
					} else if (name.equals("Button")) {
						TrinketButtonTemplate button = new TrinketButtonTemplate(xml);
						buttons.add(button);
					} else if (name.equals("Blick")) {
						TrinketButtonTemplate button = new TrinketButtonTemplate(xml);
						blinkButtons.add(button);
					}
				}
				xml.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
	}

	public void setState(TrinketState state) {
		this.state = state;
	}
	
	/**
	 * Binding runs in three passes over the buttons. The passes share assignedPassivButtons, so a
	 * button is bound at most once, and assignedCommands, so an "any" button cannot take an image
	 * that is already bound.
	 */
	public void applyState(TrinketState state) {
		this.state = state;
		ArrayList<TrinketButtonTemplate>assignedPassivButtons = new ArrayList<TrinketButtonTemplate>();
		ArrayList<TrinketButtonImagesParser>assignedCommands = new ArrayList<TrinketButtonImagesParser>();
		for (TrinketButtonTemplate button: buttons) {
			// Pass one gives each button that cannot be empty and is not "any" the first image set
			// whose name equals its whole available-commands string, whether or not the state
			// lists that command.
			if (!button.canBeEmpty() && !button.getAvailableCommands().contains("any")) {
				for (TrinketButtonImagesParser buttonImage : commandImages) {
					if (button.getAvailableCommands().equals(buttonImage.getName())) {
						assignedPassivButtons.add(button);
						button.setImages(buttonImage);
						assignedCommands.add(buttonImage);
						if (state.isEnabled(buttonImage.getName())) {
							button.setEnabledState();
						} else {
							button.setDefaultState();
						}
						break;
					}
				}
			}
		}
		/* цыкл по кнопкм ключа который надо реализовать */
		for (TrinketStateCommand command: state.getCommands()) {
			for (TrinketButtonTemplate button: buttons) {
				if (button.canBeEmpty() && !button.getAvailableCommands().contains("any") && !assignedPassivButtons.contains(button)) {
					// Pass two: an empty-capable button matches a state command when its
					// available-commands string contains the code as a substring. It is bound only
					// if the state reports the command as present in the trinket.
					if (button.getAvailableCommands().contains(command.getCmdCode())) {
						for (TrinketButtonImagesParser buttonImage: commandImages) {							
							if (button.getAvailableCommands().equals(buttonImage.getName())) {
								if (state.isCommandExistInTrinket(buttonImage.getName())) {
									assignedPassivButtons.add(button);
									button.setAdvertising(state.isCommandAdvertising(buttonImage.getName()));
									if (state.isEnabled(buttonImage.getName())) {
										button.setEnabledState();
									} else {
										button.setDefaultState();
									}
									button.setImages(buttonImage);
									assignedCommands.add(buttonImage);
									break;
								}
							}
						}
					}
				}
			}
		}
		
		/* цыкл по кнопкм которые могут реализовать разные коммады - поющие и др. */
		for (TrinketStateCommand command: state.getCommands()) {
			for (TrinketButtonTemplate button: buttons) {
				if (button.getAvailableCommands().contains("any") && !assignedPassivButtons.contains(button)) {
						for (TrinketButtonImagesParser buttonImage: commandImages) {
							if (!assignedCommands.contains(buttonImage)) {
								if (buttonImage.getName().equals(command.getCmdCode())) {
								assignedCommands.add(buttonImage);
								assignedPassivButtons.add(button);
								button.setImages(buttonImage);
								if (state.isEnabled(buttonImage.getName())) {
									button.setEnabledState();
								} else {
									button.setDefaultState();
								}
								button.setAdvertising(state.isCommandAdvertising(buttonImage.getName()));
								// The break exits only the image loop, so for the same command the
								// next "any" button finds that image already taken. With commands
								// A and B and "any" buttons X and Y, X gets A and Y gets B.
								break;
							} 
						}
					}
				}
			}
		}			
		// Unbound buttons lose any images from an earlier applyState, so findImageByTag returns
		// null for them.
		for (TrinketButtonTemplate button: buttons) {
			if (!assignedPassivButtons.contains(button)) {
				button.setImages(null);
			}
		}		
	}
}

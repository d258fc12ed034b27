/*
 * Maps a component type string to a concrete ViewInterface component, returning null when nothing
 * matches. The content form of getView runs the string through an ordered chain of prefix,
 * substring and case-insensitive tests to pick a family method such as getButton or getText. That
 * method converts the string to a ComponentType through ComponentUtilities and switches on it, so
 * a type must pass both stages to yield a view. The toolbar form skips the chain and goes straight
 * to getNavigationItem. All methods are static and keep no state between calls.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;

import com.lormeno.mobileapp.ui.views.ComponentConstants.ComponentType;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class ViewFactory
{
	/**
	 * Toolbar requests only ever produce navigation items. Other requests go through the content
	 * dispatcher without a module link or size.
	 */
	public static ViewInterface getView(Context context, String componentType, boolean toolbar)
	{
		DebugLog.method(7, context, componentType, toolbar);
		ViewInterface view = null;
		if (toolbar)
		{
			view = getNavigationItem(context, componentType);
		}
		else
		{
			// The content path gets a null moduleLink and 0 for width and height, so size and link
			// come from elsewhere for these views.
			view = getView(context, componentType, null, 0, 0);
		}
		return view;
	}

	public static ViewInterface getView(Context context, final String componentType, final String moduleLink, 
			final int width, final int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;
		
		// A null type skips every branch and returns null.
		if (componentType != null)
		{
			// The order of these tests matters. For "TextLabelHTML", lowercased to
			// "textlabelhtml", the string contains "html" but also "label", so this branch is
			// skipped and the next one sends it to getHtmlDisplay instead of getWebView.
			if (componentType.toLowerCase().contains("html") && !componentType.toLowerCase().contains("label") 
					&& !componentType.equalsIgnoreCase("ToolHTMLDisplay"))
			{
				view = getWebView(context, componentType, moduleLink, width, height);
			}
			else if (componentType.equalsIgnoreCase("ToolHTMLDisplay") ||
					componentType.equalsIgnoreCase("TextLabelHTML"))
			{
				view = getHtmlDisplay(context, componentType, moduleLink, width, height);
			}
			else if (componentType.startsWith("btn_") || componentType.startsWith("Button") || componentType.startsWith("url_") ||
					componentType.equals("ToolFlyout") || componentType.equals("classesMenu"))
			{
				view = getButton(context, componentType, moduleLink, width, height);
			}
			else if (componentType.startsWith("img_") || componentType.equalsIgnoreCase("Image"))
			{
				view = getImage(context, componentType, moduleLink, width, height);
			}
			else if (componentType.startsWith("text_") || componentType.equalsIgnoreCase("TextLabel"))
			{
				view = getText(context, componentType, moduleLink, width, height);
			}
			else if (componentType.contains("Picker") || componentType.equalsIgnoreCase("DropDown"))
			{
				view = getPicker(context, componentType, moduleLink, width, height);
			}
			else if (componentType.startsWith("CheckBox") || componentType.equalsIgnoreCase("check_box"))
			{
				view = getToggle(context, componentType, moduleLink, width, height);
			}
			else if (componentType.equalsIgnoreCase("TextBox") || componentType.equalsIgnoreCase("TextArea"))
			{
				view = getInputText(context, componentType, moduleLink, width, height);
			}
			else if (componentType.equalsIgnoreCase(ComponentType.TabComponent.name()))
			{
				// Tab and carousel components are built with the enum's canonical name rather than
				// the string passed in, and with no link or size.
				view = new TabComponent(context, ComponentType.TabComponent.name());
			}
			else if (componentType.equalsIgnoreCase(ComponentType.ToolCarousel.name()))
			{
				view = new CarouselComponent(context, ComponentType.ToolCarousel.name());
			}
			else if (componentType.startsWith("class"))
			{
				view = getFolderImageComponent(context, componentType, moduleLink, width, height);
			}
		}
		
		// Logs the chosen view, which is null when no branch or family method matched.
		DebugLog.method(6, view);
		return view;
	}



	public static ViewInterface getButton(Context context, String componentType, String moduleLink, int width, int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		// The string-to-enum mapping lives in ComponentUtilities; this switch only sees the enum
		// value.
		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		switch (componentTypeEnum)
		{
			case ButtonText:
				// Button just navigates to a module
				view = new ButtonComponent(context, componentType, moduleLink, width, height);
				break;

			case btn_multidevice:
			case url_audio:
			case url_video:
			case url_web:
				// Button navigates to a module or to the web
				view = new ExternalButtonComponent(context, componentType, moduleLink, width, height);
				break;
				
			case ButtonIcon:
			case ButtonImage:
			case ToolFlyout:
				// Button view contains image
				view = new ImageButtonComponent(context, componentType, moduleLink, width, height);
				break;

			// These button types become ToggleComponent, the same class this factory does not use
			// for check boxes.
			case btn_bookmark:
			case btn_customalert:
			case btn_mark:
				// Button that toggles
				view = new ToggleComponent(context, componentType, moduleLink, width, height);
				break;
				
			case classesMenu:
				// Button that displays menu list of classes
				view = new ClassesMenuButtonComponent(context, componentType, moduleLink, width, height);
				break;

			// Catches btn_ types without a case of their own. For example, "btn_share" has no case
			// here, so it becomes a plain ButtonComponent. Other "Button…" types without a case
			// return null.
			default:
				if (componentType != null && componentType.startsWith("btn_"))
				{
					// Button just navigates to a module
					view = new ButtonComponent(context, componentType, moduleLink, width, height);
				}
				break;
		}
		
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getImage(Context context, final String componentType, final String moduleLink, 
			final int width, final int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		// Only Image gets a FullImageComponent from the switch. Every other enum value leaves view
		// null until the prefix check below.
		switch (componentTypeEnum)
		{
			case Image:
				view = new FullImageComponent(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		// This runs after the switch and replaces its result, so any "img_" type becomes an
		// ImageComponent whatever its enum value.
		if (componentType != null && componentType.startsWith("img_"))
		{
			view = new ImageComponent(context, componentType, moduleLink, width, height);
		}
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getText(Context context, String componentType, String moduleLink, int width, int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		// Only the listed text types produce a view. Any other "text_" string returns null.
		switch (componentTypeEnum)
		{
			case TextLabel:
			case text_memo:
			case text_label:
			case text_email:
			case text_address:
			case text_phone:
				view = new TextComponent(context, componentType, moduleLink, width, height);
				break;

			case text_datetime:
			case text_date:
			case text_time:
				view = new DateTimeTextView(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		DebugLog.method(6, view);
		return view;

	}

	public static ViewInterface getPicker(Context context, final String componentType, final String moduleLink, 
			final int width, final int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		// Date, time and drop-down types share PickerButtonComponent. ImagePicker has its own
		// class, and any other "Picker" string returns null.
		switch (componentTypeEnum)
		{
			case DropDown:
			case DateTimePicker:
			case TimePicker:
			case DatePicker:
				// Picker button
				view = new PickerButtonComponent(context, componentType, moduleLink, width, height);
				break;

			case ImagePicker:
				view = new ImagePickerButtonComponent(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getToggle(Context context, String componentType, String moduleLink, int width, int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		switch (componentTypeEnum)
		{
			// CheckBox and CheckBoxOptIn share CheckboxToggleComponent, while check_box gets
			// DisplayCheckboxToggleComponent.
			case CheckBox:
			case CheckBoxOptIn:
				view = new CheckboxToggleComponent(context, componentType, moduleLink, width, height);
				break;

			case check_box:
				view = new DisplayCheckboxToggleComponent(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getInputText(Context context, String componentType, String moduleLink, int width, int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		switch (componentTypeEnum)
		{
			case TextArea:
			case TextBox:
				view = new EditTextComponent(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getWebView(Context context, String componentType, String moduleLink, int width, int height)
	{
		DebugLog.method(7, componentType, moduleLink, width, height);
		// Unlike the other family methods, this one does no enum check and always returns a new
		// WebViewComponent.
		return new WebViewComponent(context, componentType, moduleLink, width, height);
	}

	public static ViewInterface getHtmlDisplay(Context context, final String componentType, final String moduleLink, 
			final int width, final int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		switch (componentTypeEnum)
		{
			case ToolHTMLDisplay:
			case TextLabelHTML:
				// HTML view
				view = new HtmlDisplayComponent(context, componentType, moduleLink, width, height);
				break;

			default:
				break;
		}
		
		DebugLog.method(6, view);
		return view;
	}

	public static ViewInterface getNavigationItem(Context context, String componentType)
	{
		DebugLog.method(5, componentType);
		ViewInterface view = null;
		
		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		// Several of these types also map to buttons in getButton. The same string therefore
		// yields a NavigationComponent on a toolbar and a different component in content. Unlisted
		// types return null.
		switch (componentTypeEnum)
		{
			case btn_add:
			case btn_edit:
			case btn_directions:
			case btn_cancel:
			case btn_save:
			case btn_search:
			case btn_select:
			case btn_rest_add:
			case btn_rest_delete:
			case btn_rest_edit:
			case btn_rest_action:
			case btn_rest_goto_searchresults:
			case btn_refresh:
			case btn_refine:
			case btn_reset:
			case btn_fastfill_netverify:
			case btn_instr_open:
			case btn_map:
			case btn_more:
			case btn_delete:
			case btn_add_to_calendar:
			case btn_add_camera_ar:
			case btn_share:
			case ButtonText:
			case btn_multidevice:
			case url_audio:
			case url_video:
			case url_web:
			case btn_bookmark:
			case btn_customalert:
			case btn_mark:
			case btn_bookmark_filter:

				// Navigation view
				view = new NavigationComponent(context, componentType);
				break;

			default:
				break;

		}
		
		DebugLog.method(6, view);
		return view;
	}
	
	public static ViewInterface getFolderImageComponent(Context context, final String componentType, final String moduleLink, 
			final int width, final int height)
	{
		DebugLog.method(5, componentType, moduleLink, width, height);
		ViewInterface view = null;

		final ComponentType componentTypeEnum = ComponentUtilities.getComponentType(componentType);
		// Only the three class image variants produce a FolderImageComponent. Any other "class"
		// string returns null.
		switch (componentTypeEnum)
		{
			case classImage:
			case classThumb:
			case classIcon:
			{
				view = new FolderImageComponent(context, componentType, moduleLink, width, height);
				break;
			}
			default:
			{
				break;
			}
		}
		
		DebugLog.method(6, view);
		return view;
	}

}

package com.lormeno.mobileapp.ui.canvas;

/**
 * Names used by the view configuration JSON: view keys, field data types, sharable field keys and
 * theme color properties. The constant names are the JSON strings, so valueOf parses them.
 */
public final class ViewConstants {

	private ViewConstants() {
	}

	/** Keys of the views object. */
	public enum ViewType {
		/**
		 * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
		 * Renaming a constant changes which JSON keys are accepted.
		 */
		listView, listViewHeader, listViewFooter, detailView, detailViewHeader, detailViewFooter,
		emptyListView, inputView, itemSelectView, foldersView, classesMenu, menuListView,
		carouselView, emptyCarouselView, navigationView, photoGalleryListView, photoGalleryDetailView
	}

	/** Data types of list content fields. */
	public enum FieldType {
		/**
		 * The spelling, lowercase with underscores, must match the JSON exactly.
		 */
		text_label, text_memo, text_email, text_address, text_phone, text_html, text_datetime,
		url_web, url_audio, url_video, img_icon, img_thumbnail, img_full, btn_multidevice
	}

	/** Keys of the sharable fields object. */
	public enum SharableType {
		caption, source, name, picture, link, description, hashTag, mapPinTitle, dateStart, dateEnd, timeStart, timeEnd
	}

	/** Color properties of a theme object. */
	public enum ThemeProperty {
		colorBg, colorBgSelected, colorText, colorTextSelected, colorPlaceholderText,
		listRowEvenColorBg, listRowOddColorBg, listRowSelectedColorBg
	}
}

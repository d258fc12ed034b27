/*
 * Static helpers that turn sections of the app configuration into typed config objects, reading
 * either org.json trees or XML through a pull parser. Each JSON helper looks up one key on a given
 * parent object, builds one data object or an array of them from its value, and returns null when
 * the key is missing, the value has the wrong type or is empty, or reading throws; errors are
 * logged, not thrown. Each XML helper takes a parser from getXmlPullParser and scans its events
 * from the current position for a named element. The parser's position is shared, so a second scan
 * on the same parser starts where the first one stopped.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ParseConfigDataUtils {

    /**
     * Only static members are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private ParseConfigDataUtils() {

    }



    /**
     * Builds a pull parser over xmlStream; passing null as the encoding lets the parser detect it
     * from the stream. Exceptions are logged and not rethrown, and if the factory itself cannot be
     * created the result is null, so callers must check before parsing.
     */
    public static XmlPullParser getXmlPullParser( InputStream xmlStream) {
        XmlPullParser parser = null;

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();
            // With namespace processing off, getName returns each tag exactly as written, prefix
            // included, and that is what the name comparisons below match against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(xmlStream, null);
        } catch (XmlPullParserException e) {
            DebugLog.e(e);
        }

        return parser;
    }

    /**
     * Reads the "views" object of parentJO into a ConfigJsonViewsData without keeping its JSON
     * (saveJO false). A null parentJO or a missing key is logged and gives null; a "views" value
     * that is not an object makes getJSONObject throw, which is printed and also gives null.
     */
    public static ConfigJsonViewsData parseViewsConfig( JSONObject parentJO) {
        ConfigJsonViewsData result = null;
        JSONObject viewsJO;
        if (parentJO != null && parentJO.has("views")) {
            try {
                viewsJO = parentJO.getJSONObject("views");
                if (viewsJO == null) {
                    DebugLog.d( "JSON error: " + "views");
                } else {
                    result = new ConfigJsonViewsData(viewsJO, false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.d("Not found: " + "views");
        }

        return result;
    }


    /**
     * Two-level lookup for module objects: for {"views":{"list":{...}}} and mcdView "list", it
     * returns the parsed "list" object. It gives null when the module has no "views" object;
     * moduleJO itself is dereferenced, so it must not be null.
     */
    public static ConfigJsonGeneralViewData parseMcdViewConfigFromModuleJO( JSONObject moduleJO, String  mcdView) {
        JSONObject viewsJO = moduleJO.optJSONObject("views");
        if(viewsJO != null) {
            return parseMcdViewConfig(viewsJO, mcdView);
        }
        return null;
    }

    /**
     * Builds the view stored under viewName and keeps its JSON (saveJO true), unlike
     * parseViewsConfig. parentJO must be non-null; a missing key is logged and gives null, and a
     * non-object value is logged through its exception and also gives null.
     */
    public static ConfigJsonGeneralViewData parseMcdViewConfig( JSONObject parentJO, String viewName) {
        ConfigJsonGeneralViewData result = null;
        if (!parentJO.has(viewName)) {
            DebugLog.d("Not found: " +  viewName);
        } else {


            try {
                JSONObject mcdViewJO = parentJO.getJSONObject(viewName);
                if (mcdViewJO == null) {
                    DebugLog.d( "JSON error:  " +  viewName);
                } else {
                    result = new ConfigJsonGeneralViewData(mcdViewJO, true);

                }
            } catch (JSONException e) {
                DebugLog.ex(e);
            }
        }
        return result;
    }


    /**
     * Reads parentJO[viewName] as an array of view objects, each built with saveJO false. It gives
     * null when the key is missing, the value is not an array, or
     * JSONUtility.optJOArrayFromJsonArray yields null or no entries, so callers never receive a
     * zero-length array.
     */
    public static ConfigJsonGeneralViewData[] parseMcdViewArray( JSONObject parentJO, String viewName) {
        ConfigJsonGeneralViewData[] retViews = null;
        JSONArray viewsJArr;
        JSONObject[] joArr;
        if (parentJO.has(viewName)) {
            try {
                viewsJArr = parentJO.getJSONArray(viewName);
                if(viewsJArr != null) {
                    joArr = JSONUtility.optJOArrayFromJsonArray(viewsJArr);
                    if (joArr != null && joArr.length > 0) {
                        retViews = new ConfigJsonGeneralViewData[joArr.length];
                        for (int i = 0; i < joArr.length; i++) {
                            retViews[i] = new ConfigJsonGeneralViewData(joArr[i], false);
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        } else {
            DebugLog.d("children not found");
        }

        return retViews;

    }


    /**
     * Same pattern as parseMcdViewArray for the "children" key, producing ConfigJsonChildData
     * entries; a missing key gives null without any log line.
     */
    public static ConfigJsonChildData[] parseListViewChildren( JSONObject parentJO) {
        ConfigJsonChildData[] retChildren = null;
        final String CHILDREN = "children";
        if (parentJO.has(CHILDREN)) {
            try {
                JSONArray listChildrenJsonArr = parentJO.getJSONArray(CHILDREN);
                if(listChildrenJsonArr != null) {
                    JSONObject[] joArr = JSONUtility.optJOArrayFromJsonArray(listChildrenJsonArr);
                    if (joArr != null && joArr.length > 0) {
                        retChildren = new ConfigJsonChildData[joArr.length];
                        for (int i = 0; i < joArr.length; i++) {
                            retChildren[i] = new ConfigJsonChildData(joArr[i], false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retChildren;

    }

    /**
     * Builds one ConfigJsonModuleData per element of "modules" and keeps each element's JSON.
     * Elements are read with getJSONObject, so a single non-object element throws, the exception
     * is logged, and the whole call returns null rather than a partly filled array. An empty array
     * also gives null.
     */
    public static ConfigJsonModuleData[] parseModuleArr(final JSONObject parentJO) {
        final String MODULES = "modules";
        if (parentJO.has(MODULES)) {
            try {
                JSONArray jsonArray = parentJO.getJSONArray(MODULES);
                if(jsonArray != null) {
                    int LEN = jsonArray.length();
                    if(LEN > 0) {
                        ConfigJsonModuleData[] datas = new ConfigJsonModuleData[LEN];
                        for(int i = 0 ; i<LEN ; i++) {
                            datas[i] = new ConfigJsonModuleData(jsonArray.getJSONObject(i), true);
                        }

                        return datas;
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }

        return null;
    }


    /**
     * Same as parseModuleArr for "pages", producing ConfigRESTAppPage entries that keep their
     * JSON. Any non-object element or an empty array gives null.
     */
    public static ConfigRESTAppPage[] parsePagesArr(final JSONObject parentJO) {
        final String PAGES = "pages";
        if (parentJO.has(PAGES)) {
            try {
                JSONArray jsonArray = parentJO.getJSONArray(PAGES);
                if(jsonArray != null) {
                    int LEN = jsonArray.length();
                    if(LEN > 0) {
                        ConfigRESTAppPage[] pages = new ConfigRESTAppPage[LEN];
                        for(int i = 0 ; i<LEN ; i++) {
                            pages[i] = new ConfigRESTAppPage(jsonArray.getJSONObject(i), true);
                        }

                        return pages;
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }

        return null;
    }

    /**
     * Reads "tabs" through optJOArrayFromJsonArray, as parseMcdViewArray does, and builds each tab
     * with saveJO false. A missing key, a non-array value or an empty result gives null.
     */
    public static ConfigJsonTabData[] parseTabArr(JSONObject parentJO) {

        final String TABS = "tabs";
        ConfigJsonTabData[] tabsArr = null;
        JSONArray modulesJsonArr;
        if (parentJO.has(TABS)) {
            try {
                modulesJsonArr = parentJO.getJSONArray(TABS);
                if(modulesJsonArr != null) {
                    JSONObject[] joArr = JSONUtility.optJOArrayFromJsonArray(modulesJsonArr);
                    if (joArr != null && joArr.length > 0) {
                        tabsArr = new ConfigJsonTabData[joArr.length];
                        for (int i = 0; i < joArr.length; i++) {
                            tabsArr[i] = new ConfigJsonTabData(joArr[i], false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tabsArr;
    }

    /**
     * Builds the menu stored under menuName. saveJo is passed straight through, so the caller
     * decides whether the JSON is kept. A missing key or a non-object value gives null.
     */
    public static ConfigJsonClassesMenuData parseClassesMenu(JSONObject parentJO, String menuName, boolean saveJo) {
        ConfigJsonClassesMenuData result = null;
        JSONObject classesMenuJO;
        if (parentJO.has(menuName)) {
            try {
                classesMenuJO = parentJO.getJSONObject(menuName);
                if(classesMenuJO != null) {
                    result = new ConfigJsonClassesMenuData(classesMenuJO, saveJo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Scans forward from the parser's current event. At the first start tag named
     * "classifications" (case ignored) it hands the parser to ClassificationsConfigData and
     * returns at once, leaving the parser wherever that constructor stopped. Reaching END_DOCUMENT
     * without a match, or any parse or I/O error, gives null.
     */
    public static ClassificationsConfigData parseClassifications(XmlPullParser parser) {
        ClassificationsConfigData result = null;
		String elementName = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

					case XmlPullParser.START_DOCUMENT:
						DebugLog.d( "START_DOCUMENT");
						break;

					// Only start tags are inspected; text and end-tag events have no case and go
					// straight to next().
					case XmlPullParser.START_TAG:
						elementName = parser.getName();
						if ("classifications".equalsIgnoreCase(elementName)) {
							result = new ClassificationsConfigData(parser);
                            return result;
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
            result = null;
			DebugLog.e(e);
		} catch (IOException e) {
            result = null;
			DebugLog.e(e);
		}

        return result;
    }

    /**
     * Works like parseClassifications for "classificationToItems", but it does not stop at a
     * match. It keeps reading until END_DOCUMENT, so a later matching element replaces the earlier
     * result. An error anywhere in the scan, even after a match, discards the result and gives
     * null.
     */
    public static CTIsConfigData parseClassificationToItems(XmlPullParser parser) {
        CTIsConfigData result = null;
        String elementName = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        DebugLog.d( "START_DOCUMENT");
                        break;

                    case XmlPullParser.START_TAG:
                        elementName = parser.getName();
                        if ("classificationToItems".equalsIgnoreCase(elementName)) {
                            result = new CTIsConfigData(parser);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            result = null;
            DebugLog.e(e);
        } catch (IOException e) {
            result = null;
            DebugLog.e(e);
        }

        return result;
    }

    /**
     * Returns the trimmed text of the first "rootNodeId" element whose text passes
     * AppUtility.isValidString; the tag name is compared case-sensitively here. When the text
     * fails that check, the scan continues and the untrimmed text stays in result, so it is
     * returned if nothing later matches.
     */
    public static String parseRootNodeId( XmlPullParser parser) {
        String result = null;
		String elementName = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

					case XmlPullParser.START_DOCUMENT:
						DebugLog.d( "START_DOCUMENT");
						break;

					// The name of the most recent start tag is remembered across iterations,
					// because the TEXT event that follows it arrives in a later pass of the loop.
					case XmlPullParser.START_TAG:
						elementName = parser.getName();
						break;


					case XmlPullParser.TEXT:
						if ("rootNodeId".equals(elementName)) {
							result = parser.getText();
							if(AppUtility.isValidString(result)) {
								result = result.trim();
								return result;
							}
						}
						break;

				}
				eventType = parser.next(); // move to next element
			}
		} catch (XmlPullParserException e) {

            result = null;
			DebugLog.e(e);
		} catch (IOException e) {

            result = null;
			DebugLog.e(e);
		}

        return result;
    }

    /**
     * Copies the string array under keyName. A missing key or a non-array value (optJSONArray
     * gives null) and an empty array all give null. Each element is read on its own, so an element
     * that fails to read leaves only its slot null and the rest are still filled.
     */
    public static String[] parseContentClassification( JSONObject parentJO, String keyName) {
        String[] result = null;
        JSONArray contentClassJArr = parentJO.optJSONArray(keyName);
        if(contentClassJArr != null) {
            int len = contentClassJArr.length();
            if(len > 0) {
                result = new String[len];
                for(int i = 0 ; i<len ; i++) {
                    try {
                        result[i] = contentClassJArr.getString(i);
                    } catch (JSONException e) {
                        DebugLog.ex(e);
                    }
                }
            }
        }

        return result;
    }



    /**
     * Reads the "customAlert" object without keeping its JSON. A missing key is logged and gives
     * null; a non-object value is logged through its exception and also gives null.
     */
    public static ConfigJsonCustomAlertData parseCustomAlertData( JSONObject parentJO) {
        ConfigJsonCustomAlertData result = null;
        if (parentJO.has("customAlert")) {
            try {
                JSONObject alertJO = parentJO.getJSONObject("customAlert");
                if(alertJO != null) {
                    result = new ConfigJsonCustomAlertData(alertJO, false);
                }
            } catch (JSONException e) {
                DebugLog.ex(e);
            }
        } else {
            DebugLog.d("Not found: " + "customAlert");
        }
        return result;
    }
}

/*
 * Fetches the sub-events of one event from the server as a JSON array and turns each element into
 * an Events object, returning them as a list. The server base address comes from the application
 * object, and JSONParser makes the request. Text fields are cleaned along the way. The event name
 * goes through decodeString, which percent-decodes it but keeps stray percent and plus signs
 * literal. The short description has its HTML markup removed.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.text.Html;

import com.app.clmandroid.domain.Events;
import com.app.clmandroid.ui.MainClass;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubEventsWebService {
    private static final String TAG_EventID = "EventID";
    private static final String TAG_Events = "";
    private static final String TAG_EventTypeID = "EventTypeID";
    private static final String TAG_EventName = "EventName";
    private static final String TAG_EventStartDate = "EventStartDate";
    private static final String TAG_EventEndDate = "EventEndDate";
    private static final String TAG_EventLocation = "EventLocation";
    private static final String TAG_EventStatus = "EventStatus";
    private static final String TAG_EventTypeName = "EventTypeName";
    private static final String TAG_IsSessionCheckRequired = "IsSessionCheckRequired";
    private static final String TAG_CheckInSynchDateTime = "CheckInSynchDateTime";
    private static final String TAG_ShortDescription = "ShortDescription";
    private static final String TAG_ParentEventID = "ParentEventID";
    private static final String TAG_MemberAttendees = "MemberAttendees";
    private static final String TAG_IsSignatureRequired = "IsSignatureRequired";
    private static final String TAG_IsCheckOutSignatureRequired = "IsCheckOutSignatureRequired";
    private static final String TAG_SynchDateTime = "SynchDateTime";
    private static final String TAG_IsAutoRegister = "IsAutoRegister";
    /**
     * Holds the array from the most recent fetch; each call to getSubEventList overwrites it.
     */
    JSONArray jsonArraySubEvents = null;
    private Context context = null;
    private MainClass mainClass;

    public SubEventsWebService(Context context) {
        this.context = context;
        // The application object must be a MainClass, or this cast throws ClassCastException; it
        // supplies the server base address.
        mainClass = (MainClass) context.getApplicationContext();

    }

    public static String decodeString(String s) {
        String string;
        try {
            // A percent sign not followed by two hex digits becomes %25, so URLDecoder does not
            // throw on it; for example "50%" becomes "50%25" and decodes back to "50%". A null
            // input fails here and is returned unchanged.
            string = s.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        } catch (Exception e) {
            string = s;
            e.printStackTrace();
            return string;
        }
        try {
            // Escaping plus as %2B keeps it a literal plus, since URLDecoder would otherwise turn
            // it into a space: "a+b" becomes "a%2Bb" and decodes to "a+b", while "a%20b" still
            // decodes to "a b".
            string = string.replaceAll("\\+", "%2B");
        } catch (Exception e2) {
            e2.printStackTrace();
            return string;
        }
        try {
            // If decoding fails, the escaped text from the two earlier steps is returned instead
            // of the original input.
            string = URLDecoder.decode(string, "utf-8");
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return string;
    }

    public ArrayList<Events> getSubEventList(String eventID) {

        String jsonURL = mainClass.requestUrl + "/api/event/getsubevents/" + eventID;
        JSONParser jsonParser = new JSONParser(context);
        ArrayList<Events> eventList = new ArrayList<Events>();

        jsonArraySubEvents = jsonParser.getJSONArrayFromUrl(jsonURL);

        try {
            // A JSONException on any field stops the loop, so later sub-events are dropped too. A
            // failed fetch (null array) gives the empty list.
            for (int i = 0; jsonArraySubEvents != null && i < jsonArraySubEvents.length(); i++) {
                JSONObject subEvent = jsonArraySubEvents.getJSONObject(i);
                Events event = new Events();

                // Numeric fields arrive as text and are parsed here; a NumberFormatException is
                // not caught in this method and passes to the caller.
                event.setEventID(Long.parseLong(subEvent.getString(TAG_EventID)));
                event.setEventTypeID(Long.parseLong(subEvent.getString(TAG_EventTypeID)));
                event.setEventName(decodeString(subEvent.getString(TAG_EventName)));
                event.setEventStartDate(subEvent.getString(TAG_EventStartDate));
                event.setEventEndDate(subEvent.getString(TAG_EventEndDate));
                event.setEventLocation(subEvent.getString(TAG_EventLocation));
                event.setEventTypeName(subEvent.getString(TAG_EventTypeName));
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including "1", gives false.
                event.setSessionCheckedRequired(Boolean.parseBoolean(subEvent.getString(TAG_IsSessionCheckRequired)));
                event.setSyncDateTime(subEvent.getString(TAG_SynchDateTime));
                // Html.fromHtml strips markup and resolves entities, so the description is stored
                // as plain text.
                event.setShortDescription(Html.fromHtml(subEvent.getString(TAG_ShortDescription)).toString());
                event.setParentEventID(subEvent.getString(TAG_ParentEventID));
                // Status and check-in sync time are fixed values for every sub-event and are not
                // read from the response.
                event.setEventStatus(1);
                event.setCheckInSynchDateTime("");
                // The text "null", in any letter case, maps to zero attendees; any other value
                // must parse as an int.
                if (subEvent.getString(TAG_MemberAttendees).equalsIgnoreCase("null")) {
                    event.setMemberAttendees(0);
                } else {
                    event.setMemberAttendees(Integer.parseInt(subEvent.getString(TAG_MemberAttendees)));
                }
                event.setCheckInSignatureRequired(Boolean.parseBoolean(subEvent.getString(TAG_IsSignatureRequired)));
                event.setCheckOutSignatureRequired(Boolean.parseBoolean(subEvent.getString(TAG_IsCheckOutSignatureRequired)));
                event.setAutoRegister(Boolean.parseBoolean(subEvent.getString(TAG_IsAutoRegister)));
                eventList.add(event);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventList;
    }

}

/*
 * Contract for a sink receiving an event name and string parameters.
 */
package com.galvetor.mbxj.boxtracker;

import java.util.Map;

public interface ReportEngine {

	public void onEvent(final String eventname, Map<String, String> args);

}

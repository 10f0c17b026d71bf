/*
 * Subclass that only sets the inherited my, handler and pro fields for this free build.
 */
package com.renretia.apps.argentina.free;

public class Downloader extends com.renretia.apps.footballgeneral.Downloader {
	public Downloader() {
		my = "YOUR_DOWNLOADER_KEY";
		handler = "ArgentinaHandler";
		pro = false;
	}
}

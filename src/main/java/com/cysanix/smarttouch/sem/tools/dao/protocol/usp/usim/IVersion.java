package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

/** USP answer of an applet version query: the version the server can install and the one on the card. */
public class IVersion {
	public static class Response {
		public Body body = null;

		public Response(Body body) {
			this.body = body;
		}

		public Body getBody() {
			return body;
		}
	}

	public static class Body {
		public String installableAppletVersion = null;
		public String installedAppletVersion = null;

		public String getInstallableAppletVersion() {
			return installableAppletVersion;
		}

		public String getInstalledAppletVersion() {
			return installedAppletVersion;
		}
	}
}

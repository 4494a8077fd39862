/*
 * Shared vocabulary between the helper that sends download commands and the service that runs
 * them: integer command and result codes held in enums, plus the intent action and extra keys that
 * both sides read and write.
 */
package me.obnolio.uuchat.download;

public interface DownloadContract {
	public enum CommandCode {
		DOWN(100), CANCEL(-100);
		public int mValue;

		private CommandCode(int value) {
			mValue = value;
		}
	}

	public enum ResultCode {
		LOADING(30000), SUCCESS(20000), CANCEL(10000), ERROR(-10000);
		public int mValue;

		private ResultCode(int value) {
			mValue = value;
		}
	}

	static final String ACTION_DOWNLOAD_RESULT = "DOWNLOAD_RESULT";
	static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
	static final String EXTRA_DOWNLOAD_INFO = "EXTRA_DOWNLOAD_INFO";

	static final String EXTRA_COMMAND = "EXTRA_COMMAND";
	static final String EXTRA_DOWNLOAD_ID = "EXTRA_DOWNLOAD_ID";
	static final String EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL";
	static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	static final String EXTRA_SERVICE_CALLBACK = "EXTRA_SERVICE_CALLBACK";

}

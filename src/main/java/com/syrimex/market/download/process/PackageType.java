/*
 * Classifies a downloaded file by its extension and gives each kind a numeric status for download
 * logs.
 */
package com.syrimex.market.download.process;

public enum PackageType{

	APK {

        @Override
        public int getLogStatus() {
            return 100;
        }
    },
	XPK {

        @Override
        public int getLogStatus() {
            return 200;
        }
    },
	INCREMENTAL_PACKAGE {

            @Override
            public int getLogStatus() {
                return 300;
            }
        },
	UNKNOWN {

        @Override
        public int getLogStatus() {
            return 400;
        }
    };

	public abstract int getLogStatus();

	/**
	 * Matching ignores case and never returns null. A null name or an unlisted extension gives
	 * UNKNOWN, so "App.PATCH" is INCREMENTAL_PACKAGE and "app.zip" is UNKNOWN.
	 */
	public static PackageType getPackageTypeByFileName(String fileName) {
		if (fileName == null) {
			return UNKNOWN;
		}

		fileName = fileName.toLowerCase();
		if (fileName.endsWith(".diff") || fileName.endsWith(".patch")) {
			return INCREMENTAL_PACKAGE;
		} else if (fileName.endsWith(".xpk")) {
			return XPK;
		} else if (fileName.endsWith(".apk")) {
			return APK;
		}

		return UNKNOWN;
	}
}

/*
 * Registers crash reporting through ACRA: reports are posted to SERVER_LOGGER_URL with app and
 * Android version, phone model, custom data, stack trace and the last 200 logcat lines, each with
 * a timestamp.
 */
package com.velvivia.millionaireslots;

import android.app.Application;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = KiwiApplication.SERVER_LOGGER_URL, formKey="", 
customReportContent = { ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
ReportField.CUSTOM_DATA, ReportField.STACK_TRACE , ReportField.LOGCAT},
logcatArguments={ "-t", "200", "-v", "time" })
public class KiwiApplication extends Application {
    public static final String SERVER_LOGGER_URL = "http://game-logger.example/slots/logger/log";
}

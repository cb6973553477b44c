/*
 * Produces a plain-text support report for crash uploads. getDescription reads configuration,
 * trackers and presenter version from the application's component, then appends version info, a
 * developer-option flag, storage space and the warnings collected by CrashReportManager. An
 * exception while building stops the report at that point and appends the error text and stack
 * trace, so a partial report is still returned. Storage lines come from appendStorageInfo, which
 * guards each directory separately.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.CrashReportManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ui.ContextExtensionsKt;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a diagnostic description of the app configuration, versions, local storages and logged warnings.
 */
class SupportInfoProvider extends net.hockeyapp.android.CrashManagerListener {

    private static final Logger logger = LoggerFactory.getLogger(SupportInfoProvider.class);

    /**
     * Supplies both the dependency component and the Application context used for storage and
     * developer-option lookups.
     */
    private final PurpleApplication purpleApplication;

    SupportInfoProvider(PurpleApplication purpleApplication) {
        this.purpleApplication = purpleApplication;
    }

    @Override
    public String getDescription() {
        StringBuilder builder = new StringBuilder();
        try {
            final PurpleApplicationComponent component = purpleApplication.getComponent();

            // When the component is not yet available, nothing is appended and an empty string is
            // returned.
            if (component != null) {
                final AppConfig appConfig = component.appConfigurationManager();
                final TrackingManager trackingManager = component.trackingManager();
                final PresenterManager presenterManager = component.presenterManager();
                final KioskContext kioskApplication = component.kioskContext();
                

                builder.append("App-ID: ").append(appConfig.getApiKey()).append('\n');
    
                builder.append("App-Mode: ").append(appConfig.getReleaseMode().name()).append('\n');
                builder.append("App-Type: ").append(appConfig.getAppType().name()).append('\n');
    
                builder.append("Server: ").append(appConfig.getBaseUrl2()).append('\n');
                builder.append("Orientation: ").append(appConfig.getOrientation().name()).append('\n');
    
                builder.append("Locale: ").append(Locale.getDefault().toString()).append('\n');
    
                builder.append('\n');
                builder.append("Versions: ").append('\n');
                // Version lines come from the kiosk context, the presenter version and the
                // registered trackers; a failure in any of these lookups lands in the catch below.
                builder.append(AppVersionInfo.buildVersionInfo(purpleApplication, kioskApplication, presenterManager.getPresenterVersion(), trackingManager.getTrackers()));
    
                builder.append('\n');
                builder.append("Developer Options:").append('\n');
                builder.append("ALWAYS_FINISH_ACTIVITIES: ").append(ContextExtensionsKt.isFinishActivitiesOptionEnabled(purpleApplication)).append('\n');
    
                builder.append('\n');
                builder.append("Local storages:").append('\n');
                builder.append(appendStorageInfo(purpleApplication));
    
                builder.append('\n');
                builder.append("Logged warnings:").append('\n');
                for (String warning : CrashReportManager.INSTANCE.getWarnings()) {
                    builder.append(warning).append('\n');
                }
            }

        } catch (Exception e) {
            // Whatever was appended before the failure is kept; the message and the full stack
            // trace, captured through a StringWriter, are added after it.
            builder.append("Error generating description: ").append(e.getMessage()).append('\n');
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            builder.append(stringWriter.toString());
        }
        return builder.toString();
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    /**
     * Returns one line per directory with its path and free versus total space; the internal files
     * directory comes first, then each non-null external files directory.
     */
    private String appendStorageInfo(Application application) {
        StringBuilder builder = new StringBuilder();
        try {
            File filesDir = application.getFilesDir();
            builder.append("filesDir: ").append(filesDir.toString())
                    .append(" (").append(MiscUtils.formatByteSize(filesDir.getFreeSpace()))
                    .append(" of ").append(MiscUtils.formatByteSize(filesDir.getTotalSpace())).append(" free)")
                    .append('\n');
        } catch (Exception e) {
            // The failure is logged and appended without a trailing newline, so the next entry
            // continues on the same line.
            logger.warn("Error getting files dir: {}", e.getMessage(), e);
            builder.append("Error getting files dir: ").append(e.getMessage());
        }

        // Android may report null for storage that is currently unavailable, so null entries are
        // skipped; each directory has its own try so one failure does not end the loop.
        for (File file : application.getExternalFilesDirs(null)) {
            if (file != null) {
                try {
                    builder.append("externalFilesDir: ").append(file.toString())
                            .append(" (").append(MiscUtils.formatByteSize(file.getFreeSpace()))
                            .append(" of ").append(MiscUtils.formatByteSize(file.getTotalSpace())).append(" free)")
                            .append('\n');
                } catch (Exception e) {
                    logger.warn("Error getting external files dirs: {}", e.getMessage(), e);
                    builder.append("Error getting external files dirs: ").append(e.getMessage());
                }
            }
        }

        return builder.toString();
    }
}

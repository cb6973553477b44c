package com.raltalor.purple.android.app.purple.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feedback e-mail: the bundled subject/body templates and recipients, filled with the app's and the device's facts;
 * downloaded app resources take their place, and a broken downloaded config falls back to the bundled one.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailHelperTest {

    private File resources;
    private final List<ErrorReporter.Error> reported = new ArrayList<>();

    interface Answer {
        Object answer(String name, Object[] args);
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answer.answer(method.getName(), args));
    }

    @Before
    public void setUp() throws Exception {
        resources = Files.createTempDirectory("resources").toFile();
        reported.clear();
    }

    private FeedbackEmailHelper helper() {
        Application application = RuntimeEnvironment.getApplication();
        // the app resources as the resource manager keeps them: a file of the extracted folder, if there
        FontManager appResources = proxy(FontManager.class, (name, args) -> {
            File file = new File(resources, (String) args[0]);
            return file.exists() ? Observable.just(file) : Observable.empty();
        });
        AppContext device = proxy(AppContext.class, (name, args) -> name.equals("getDeviceId") ? "0123456789abcdef" : null);
        KioskContext kiosk = proxy(KioskContext.class, (name, args) -> Collections.singletonMap("Kiosk", "purple 2.0"));
        PresenterManager presenters = proxy(PresenterManager.class, (name, args) -> Collections.emptyList());
        TrackingManager tracking = proxy(TrackingManager.class, (name, args) -> name.equals("getTrackers") ? Collections.emptyList() : null);
        ErrorReporter errors = proxy(ErrorReporter.class, (name, args) -> {
            reported.add((ErrorReporter.Error) args[0]);
            return null;
        });
        return new FeedbackEmailHelper(application, appResources, device, kiosk, presenters, tracking, errors);
    }

    @Test
    public void fillsTheBundledTemplatesWithTheAppAndDeviceFacts() {
        FeedbackEmailHelper helper = helper();

        String subject = helper.formattedEmailSubject().blockingFirst();
        String body = helper.formattedEmailBody().blockingFirst();
        FeedbackEmailConfig config = helper.feedbackEmailConfig().blockingFirst();

        String appName = RuntimeEnvironment.getApplication().getString(com.raltalor.purple.android.app.purple.R.string.app_name);
        assertEquals(appName + " Android feedback", subject.trim());
        assertTrue(body, body.contains("Device ID: 0123456789abcdef"));
        assertTrue(body, body.contains("Device model: " + Build.MODEL));
        assertTrue(body, body.contains("Manufacturer: " + Build.MANUFACTURER));
        assertTrue(body, body.contains("OS version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"));
        assertTrue(body, body.contains("Kiosk: purple 2.0"));
        assertTrue(body, body.contains("Base: 3.17.0"));
        assertEquals(Arrays.asList("feedback@example.com"), config.getRecipients().getTo());
    }

    @Test
    public void downloadedTemplatesAndRecipientsReplaceTheBundledOnes() throws Exception {
        Files.write(new File(resources, "email_feedback_subject.mustache").toPath(), "Hello from {{deviceModel}}".getBytes("UTF-8"));
        Files.write(new File(resources, "email_feedback_body.mustache").toPath(), "{{unknownField}}id={{deviceId}}".getBytes("UTF-8"));
        Files.write(new File(resources, "email_feedback_config.json").toPath(),
                "{\"recipients\":{\"to\":[\"editor@example.org\"],\"cc\":[\"desk@example.org\"]}}".getBytes("UTF-8"));
        FeedbackEmailHelper helper = helper();

        assertEquals("Hello from " + Build.MODEL, helper.formattedEmailSubject().blockingFirst());
        assertEquals("id=0123456789abcdef", helper.formattedEmailBody().blockingFirst());
        FeedbackEmailConfig config = helper.feedbackEmailConfig().blockingFirst();
        assertEquals(Arrays.asList("editor@example.org"), config.getRecipients().getTo());
        assertEquals(Arrays.asList("desk@example.org"), config.getRecipients().getCc());
        assertTrue(config.getRecipients().getBcc().isEmpty());
    }

    @Test
    public void aBrokenDownloadedConfigIsReportedAndTheBundledOneUsed() throws Exception {
        Files.write(new File(resources, "email_feedback_config.json").toPath(), "not json".getBytes("UTF-8"));

        FeedbackEmailConfig config = helper().feedbackEmailConfig().blockingFirst();

        assertEquals(Arrays.asList("feedback@example.com"), config.getRecipients().getTo());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof ErrorReporter.FileLoadError);
    }
}

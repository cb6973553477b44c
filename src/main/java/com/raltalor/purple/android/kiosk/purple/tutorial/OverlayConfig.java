package com.raltalor.purple.android.kiosk.purple.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial overlay as {@code onboarding_channel_overview.json} describes it (the channel code also calls it
 * {@code TutorialConfig}): an optional header, an optional single showcase, or a series of steps that each point at
 * a view (by its id name) and that {@link ShowcaseOverlay} walks through with {@link #getStep()}.
 * <p>
 * The file holds one such object, or one per device class under {@code "phone"} and {@code "tablet"}.
 */
public class OverlayConfig implements Parcelable {

    /** One step of the overlay: the view to show and its texts. */
    public static class Step {
        public final int index;
        public final String targetViewId;
        public final String title;
        public final String text;
        public final String footerText;
        public final String buttonText;

        Step(int index, String targetViewId, String title, String text, String footerText, String buttonText) {
            this.index = index;
            this.targetViewId = targetViewId;
            this.title = title;
            this.text = text;
            this.footerText = footerText;
            this.buttonText = buttonText;
        }
    }

    public final boolean showHeader;
    public final String headerTitle;
    public final String headerText;
    public final boolean showShowcase;
    public final String showcaseTitle;
    public final String showcaseText;
    public final String footerText;
    public final String buttonText;

    private final List<Step> steps;

    private int nextStep;

    private OverlayConfig(JSONObject json) throws JSONException {
        showHeader = json.optBoolean("showHeader", false);
        headerTitle = json.optString("headerTitle", "");
        headerText = json.optString("headerText", "");
        showShowcase = json.optBoolean("showShowcase", false);
        showcaseTitle = json.optString("showcaseTitle", "");
        showcaseText = json.optString("showcaseText", "");
        footerText = json.optString("footerText", "");
        buttonText = json.optString("buttonText", "");
        steps = new ArrayList<>();
        final JSONArray stepArray = json.optJSONArray("steps");
        if (stepArray != null) {
            for (int i = 0; i < stepArray.length(); i++) {
                final JSONObject step = stepArray.getJSONObject(i);
                steps.add(new Step(i, step.getString("targetViewId"), step.optString("title", ""),
                        step.optString("text", ""), step.optString("footerText", footerText),
                        step.optString("buttonText", buttonText)));
            }
        }
    }

    protected OverlayConfig(Parcel in) {
        showHeader = in.readInt() != 0;
        headerTitle = in.readString();
        headerText = in.readString();
        showShowcase = in.readInt() != 0;
        showcaseTitle = in.readString();
        showcaseText = in.readString();
        footerText = in.readString();
        buttonText = in.readString();
        final int count = in.readInt();
        steps = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            steps.add(new Step(i, in.readString(), in.readString(), in.readString(), in.readString(), in.readString()));
        }
        nextStep = in.readInt();
    }

    /**
     * @param json   the content of the configuration file
     * @param tablet whether the device is a tablet
     * @return the overlay for the device class, or null when the file has none for it
     * @throws JSONException when the file is not valid
     */
    public static OverlayConfig parse(String json, boolean tablet) throws JSONException {
        final JSONObject root = new JSONObject(json);
        if (root.has("phone") || root.has("tablet")) {
            final JSONObject device = root.optJSONObject(tablet ? "tablet" : "phone");
            return device == null ? null : new OverlayConfig(device);
        }
        return new OverlayConfig(root);
    }

    /**
     * @return the next step to show, or null when all steps were shown
     */
    public Step getStep() {
        return nextStep < steps.size() ? steps.get(nextStep++) : null;
    }

    public int getStepCount() {
        return steps.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showHeader ? 1 : 0);
        dest.writeString(headerTitle);
        dest.writeString(headerText);
        dest.writeInt(showShowcase ? 1 : 0);
        dest.writeString(showcaseTitle);
        dest.writeString(showcaseText);
        dest.writeString(footerText);
        dest.writeString(buttonText);
        dest.writeInt(steps.size());
        for (Step step : steps) {
            dest.writeString(step.targetViewId);
            dest.writeString(step.title);
            dest.writeString(step.text);
            dest.writeString(step.footerText);
            dest.writeString(step.buttonText);
        }
        dest.writeInt(nextStep);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OverlayConfig> CREATOR = new Creator<OverlayConfig>() {
        @Override
        public OverlayConfig createFromParcel(Parcel in) {
            return new OverlayConfig(in);
        }

        @Override
        public OverlayConfig[] newArray(int size) {
            return new OverlayConfig[size];
        }
    };
}

package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A way through a {@link ContentBundle} of a given type (e.g. "toc"): its {@link NavigationNode}s in order.
 */
@Root(strict = false)
public class Navigation implements Parcelable {

    private String mType;
    private List<NavigationNode> mNavigationNodes = new ArrayList<>();

    public Navigation() {
    }

    private Navigation(final Parcel in) {
        mType = in.readString();
        mNavigationNodes = new ArrayList<>();
        in.readTypedList(mNavigationNodes, NavigationNode.CREATOR);
    }

    public String getType() {
        return mType;
    }

    public void setType(final String type) {
        mType = type;
    }

    public List<NavigationNode> getNavigationNodes() {
        return Collections.unmodifiableList(mNavigationNodes);
    }

    public void setNavigationNodes(final List<NavigationNode> navigationNodes) {
        mNavigationNodes = new ArrayList<>(navigationNodes);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Navigation that = (Navigation) o;
        return Objects.equals(mType, that.mType) && Objects.equals(mNavigationNodes, that.mNavigationNodes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mNavigationNodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mType);
        dest.writeTypedList(mNavigationNodes);
    }

    public static final Creator<Navigation> CREATOR = new Creator<Navigation>() {
        @Override
        public Navigation createFromParcel(final Parcel source) {
            return new Navigation(source);
        }

        @Override
        public Navigation[] newArray(final int size) {
            return new Navigation[size];
        }
    };
}

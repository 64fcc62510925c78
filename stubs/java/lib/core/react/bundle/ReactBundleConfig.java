// Stand-in for the app's React Native bundle setting: which bundle a screen needs and where it is read from.
package lib.core.react.bundle;

import com.facebook.react.ReactActivity;

public class ReactBundleConfig {

    public ReactActivity.SourceType sourceType;
    public String bundleName;
}

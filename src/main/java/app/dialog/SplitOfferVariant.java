/*
 * Defines three fixed dialog variants, each pairing a name with a layout resource, and picks one
 * by the remote config string stored under split_offer_dialog. Variants are built only through the
 * nested Builder returned by builder(); fetchVariant reads the config value and findVariant
 * matches it against the three constants by name.
 */
package app.dialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.R;

public class SplitOfferVariant {
    public static final SplitOfferVariant VARIANT_1 = builder()
            .setName("v1")
            .setLayoutId(R.layout.pop_up_layout)
            .build();
    public static final SplitOfferVariant VARIANT_2 = builder()
            .setName("v2")
            .setLayoutId(R.layout.pop_up_layout_v2)
            .build();
    public static final SplitOfferVariant VARIANT_3 = builder()
            .setName("v3")
            .setLayoutId(R.layout.pop_up_layout_v3)
            .build();

    public String name;
    public int layoutId;

    private SplitOfferVariant(Builder builder) {
        name = builder.name;
        layoutId = builder.layoutId;
    }

    /**
     * The value is read on each call. The match uses equals, so a name that differs only in case,
     * such as "V2", does not match and yields VARIANT_1.
     */
    public static SplitOfferVariant fetchVariant() {
        return findVariant(FirebaseRemoteConfig.getInstance().getString("split_offer_dialog"));
    }

    // Unknown names fall back to the first variant.
    private static SplitOfferVariant findVariant(String variantName) {
        // equals is called on the constant's name, so a null variantName falls through every
        // branch without throwing.
        if (VARIANT_1.name.equals(variantName)) {
            return VARIANT_1;
        } else if (VARIANT_2.name.equals(variantName)) {
            return VARIANT_2;
        } else if (VARIANT_3.name.equals(variantName)) {
            return VARIANT_3;
        } else
            return VARIANT_1;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields stay 0 and null until set. build copies them into a new instance, so changing the
     * builder afterwards does not affect variants already built.
     */
    public static final class Builder {
        private int layoutId;
        private String name;

        private Builder() {
        }

        public SplitOfferVariant build() {
            return new SplitOfferVariant(this);
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}

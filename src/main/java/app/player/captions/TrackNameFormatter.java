/*
 * Turns a Format into a localized, human-readable track name. describeFormat first classifies the
 * format as video, audio or unknown, then picks which label helpers to combine: role, resolution
 * and bitrate for video; language or label, channels and bitrate for audio; language or label
 * alone otherwise. Every piece comes from the shared Resources, and joinNonEmpty drops empty
 * pieces and chains the rest through a list-join string. When nothing survives, the unknown-track
 * string is returned.
 */
package app.player.captions;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/** {@link TrackNameProvider} that uses human readable, pre-defined labels for formats. */
public class TrackNameFormatter implements TrackNameProvider {
    private final Resources resources;

    public TrackNameFormatter(Resources resources) {
        this.resources = Assertions.checkNotNull(resources);
    }

    /**
     * Channel counts map to labels: 1 mono, 2 stereo, 6 or 7 five-point-one, 8 seven-point-one,
     * and any other positive count such as 3 or 10 the generic surround label; zero, negative or
     * -1 give an empty piece.
     */
    private String getChannelLabel(Format format) {
        int channelCount = format.channelCount;
        if (channelCount == -1 || channelCount < 1) {
            return "";
        }
        switch (channelCount) {
            case 1:
                return resources.getString(TrackNameStrings.exo_track_mono);
            case 2:
                return resources.getString(TrackNameStrings.exo_track_stereo);
            case 6:
            case 7:
                return resources.getString(TrackNameStrings.exo_track_surround_5_point_1);
            case 8:
                return resources.getString(TrackNameStrings.exo_track_surround_7_point_1);
            default:
                return resources.getString(TrackNameStrings.exo_track_surround);
        }
    }

    private String getBitrateLabel(Format format) {
        int bitrate = format.bitrate;
        // The bitrate is passed in megabits as a float, so 1500000 becomes 1.5f; -1 yields an
        // empty piece.
        return bitrate == -1 ? "" : resources.getString(TrackNameStrings.mylibrarymodule_exo_track_bitrate, bitrate / 1000000f);
    }

    private String getLabel(Format format) {
        return TextUtils.isEmpty(format.label) ? "" : format.label;
    }

    /**
     * Language and role labels take priority; the format's own label is used only when both are
     * empty.
     */
    private String buildLabel(Format format) {
        String languageName = getLanguageName(format);
        String roleFlagsLabel = getRoleFlagsLabel(format);
        String label = joinNonEmpty(languageName, roleFlagsLabel);
        return TextUtils.isEmpty(label) ? getLabel(format) : label;
    }

    private String getLanguageName(Format format) {
        String language = format.language;
        // "und" is the ISO 639 code for an undetermined language, so it is treated like a missing
        // one; the display name comes out in the device's default locale.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return "";
        }
        Locale languageLocale =
                Util.SDK_INT >= 21 ? Locale.forLanguageTag(language) : new Locale(language);
        return languageLocale.getDisplayName();
    }

    private String getResolutionLabel(Format format) {
        int width = format.width;
        int height = format.height;
        return width == -1 || height == -1
                ? ""
                : resources.getString(TrackNameStrings.mylibrarymodule_exo_track_resolution, width, height);
    }

    /**
     * Bits are tested in a fixed order, so roleFlags 6 yields the caption label followed by
     * commentary; either bit of 0x440 adds the subtitle label once.
     */
    private String getRoleFlagsLabel(Format format) {
        int trackRoleFlags = format.roleFlags;
        String roles = "";
        if ((trackRoleFlags & 2) != 0) {
            roles = resources.getString(TrackNameStrings.exo_track_role_caption);
        }
        if ((trackRoleFlags & 4) != 0) {
            roles = joinNonEmpty(roles, resources.getString(TrackNameStrings.exo_track_role_commentary));
        }
        if ((trackRoleFlags & 8) != 0) {
            roles = joinNonEmpty(roles, resources.getString(TrackNameStrings.exo_track_role_descriptions));
        }
        if ((trackRoleFlags & 0x440) != 0) {
            roles = joinNonEmpty(roles, resources.getString(TrackNameStrings.exo_track_role_subtitle));
        }
        return roles;
    }

    // Track types: 2 = video, 1 = audio, -1 = unknown.
    private static int getTrackType(Format format) {
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != -1) {
            return trackType;
        }
        // Without a recognized sample MIME type the codecs string, then dimensions, then audio
        // fields decide; video checks run first, so a format with both a width and a channel count
        // counts as video.
        if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return 2;
        }
        if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return 1;
        }
        if (format.width != -1 || format.height != -1) {
            return 2;
        }
        if (format.channelCount != -1 || format.sampleRate != -1) {
            return 1;
        }
        return -1;
    }

    /**
     * Joins left to right: parts a, b, c become item_list(item_list(a, b), c), and empty parts are
     * skipped without adding separators.
     */
    private String joinNonEmpty(String... parts) {
        String joined = "";
        for (String part : parts) {
            if (part.length() > 0) {
                if (TextUtils.isEmpty(joined)) {
                    joined = part;
                } else {
                    joined = resources.getString(TrackNameStrings.mylibrarymodule_exo_item_list, joined, part);
                }
            }
        }
        return joined;
    }

    @Override
    public String describeFormat(Format format) {
        int trackType = getTrackType(format);
        String trackName;
        if (trackType == 2) {
            trackName = joinNonEmpty(getRoleFlagsLabel(format),getResolutionLabel(format)
            ,getBitrateLabel(format));
        } else if (trackType == 1) {
            trackName = joinNonEmpty(buildLabel(format),getChannelLabel(format),
                    getBitrateLabel(format));
        } else {
            trackName = buildLabel(format);
        }
        return trackName.length() == 0 ? resources.getString(TrackNameStrings.exo_track_unknown) : trackName;
    }
}

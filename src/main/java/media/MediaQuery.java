package media;

import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import java.io.Serializable;

/**
 * What to look up in the media store: a content URI, a folder (matched at the end of the path),
 * a file name, and an optional sort. Null parts are not used.
 */
public class MediaQuery implements Serializable {
    private final String uri;
    private String folder;
    private final String file;
    private final SortMode orderBy;
    private final SortOrder order;

    public MediaQuery(String uri, String folder, String file, SortMode orderBy, SortOrder order) {
        this.uri = uri;
        this.folder = folder;
        this.file = file;
        this.orderBy = orderBy;
        this.order = order;
    }

    public MediaQuery(String uri, String folder) {
        this(uri, folder, null, null, null);
    }

    public String getUri() {
        return uri;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFile() {
        return file;
    }

    public SortMode getOrderBy() {
        return orderBy;
    }

    public SortOrder getOrder() {
        return order;
    }
}

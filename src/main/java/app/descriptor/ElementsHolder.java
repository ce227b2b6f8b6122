/*
 * A named holder that exposes its elements as a raw list.
 */
package app.descriptor;

import java.util.List;

public interface ElementsHolder extends Named {
    List getElements();
}

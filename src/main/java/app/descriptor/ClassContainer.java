package app.descriptor;

import java.util.Collection;

/**
 * getContributedDescriptors takes a callback and returns a raw Collection.
 */
public interface ClassContainer extends AnnotatedDescriptor, ProcessNameFormatter {
    names.QualifiedName getFqName();

    Collection getContributedDescriptors(callback.SuccessCallback successCallback);

    Collection getConstructors();
}

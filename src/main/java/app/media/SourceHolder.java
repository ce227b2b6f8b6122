package app.media;

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;

/**
 * Adds a getSource accessor on top of DeclarationDescriptor.
 */
public interface SourceHolder extends DeclarationDescriptor {
    SourceElement getSource();
}

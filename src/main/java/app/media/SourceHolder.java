package app.media;

import symbols.ProtoTypeTable;

import descriptor.ProcessNameFormatter;

/**
 * Adds a getSource accessor on top of ProtoTypeTable.
 */
public interface SourceHolder extends ProtoTypeTable {
    ProcessNameFormatter getSource();
}

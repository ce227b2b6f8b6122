/*
 * An event carrying the result of an input dialog: the button that closed it, the entered text,
 * whether the dialog should stay open, whether a default applies and which storage type was
 * chosen. The id goes unchanged to BaseEvent. Every field is final and set only in the
 * constructor, so each event is read-only once built.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog;

import app.ui.base.BaseEvent;

public class InputDialogDismissedEvent extends BaseEvent {
    private final ClickedButton clickedButton;
    private final String inputText;
    private final boolean keepOpen;
    private final boolean hasDefault;
    private final StorageType storageType;

    /**
     * Values are stored exactly as given with no checks, so receivers must handle a null or empty
     * inputText or a null button or storage type.
     */
    public InputDialogDismissedEvent(String id, ClickedButton button,
                                     String inputText,
                                     boolean keepOpen,
                                     boolean hasDefault,
                                     StorageType type) {
        super(id);
        this.clickedButton = button;
        this.inputText = inputText;
        this.keepOpen = keepOpen;
        this.hasDefault = hasDefault;
        this.storageType = type;
    }

    public ClickedButton getClickedButton() {
        return clickedButton;
    }

    public String getInputText() {
        return inputText;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public boolean hasDefault() {
        return hasDefault;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public static enum ClickedButton {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    /**
     * Tells receivers whether the chosen location is internal storage or a custom storage
     * location.
     */
    public static enum StorageType {
        INTERNAL_STORAGE,
        CUSTOM_STORAGE
    }
}

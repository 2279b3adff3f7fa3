package ru.prilevex.personal_music_quiz;

import java.io.File;

class QueueItem {
    /** Номер дорожки в списке дорожек */
    Integer index;
    /** Путь к файлу */
    File file;
    QueueItem(Integer index, File file) {
        this.index = index;
        this.file = file;
    }
    /**
     * Changes this item in place and returns it for chaining.
     */
    QueueItem decrementIndex() {this.index--; return this;}
}

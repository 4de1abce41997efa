/*
 * Carries a loading flag and progress text; by default it is not loading and the text is empty.
 */
package com.lanvitix.android.dld.data.model.observer

class LoadingWithProgress {
     var progress = ""
     var isLoading = false

    constructor(isLoading: Boolean = false, progress: String = "") {
        this.isLoading = isLoading
        this.progress = progress
    }
}

/*
 * Sort order for video rows, used when the list is rebuilt from the database; both arguments are
 * cast to VideoAnalysisModelKt.
 */
package com.norvirex.academy.videoanalysis

import com.norvirex.academy.model.VideoAnalysisModelKt

import java.util.Comparator

// Orders videos by descending pkVideoId, null ids last
class VideoIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val video2 = o2 as VideoAnalysisModelKt
        val video1 = o1 as VideoAnalysisModelKt
        val id1: Int? = video1.pkVideoId
        val id2: Int? = video2.pkVideoId
        if (id2 === id1) return 0
        if (id2 == null) return -1
        if (id1 == null) return 1
        // For ids 5 and 9, compare(5, 9) returns 9.compareTo(5), a positive value, so 9 sorts
        // first.
        return id2.compareTo(id1)
    }
}

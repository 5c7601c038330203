/*
 * Holds the track selector and the adaptive video selection factory passed in at construction,
 * both final; no method here reads either of them.
 */
package com.calronix.wtv;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Keeps the player's track selector and the adaptive selection factory together.
 */
public class TrackSelectionHelper {
    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }
}

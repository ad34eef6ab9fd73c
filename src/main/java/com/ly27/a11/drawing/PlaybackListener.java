/*
 * Marker interface with no methods, the type of VideoPlayer's listener field.
 */
package com.ly27.a11.drawing;

public interface PlaybackListener{
}

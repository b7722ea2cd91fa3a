package ru.elvetor.wpac.Classes.Media;

/**
 * A media library item, as the media calls of Api return it. No screen reads its fields yet.
 */
public class MediaItem {
}

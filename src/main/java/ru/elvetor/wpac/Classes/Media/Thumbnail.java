package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumbnail" image size. The app reads no field of it.
 */
public class Thumbnail {
}

package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-xxlarge" image size. The app reads no field of it.
 */
public class ThumbXxlarge {
}

package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-xlarge" image size. The app reads no field of it.
 */
public class ThumbXlarge {
}

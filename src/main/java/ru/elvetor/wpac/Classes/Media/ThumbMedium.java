package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-medium" image size. The app reads no field of it.
 */
public class ThumbMedium {
}

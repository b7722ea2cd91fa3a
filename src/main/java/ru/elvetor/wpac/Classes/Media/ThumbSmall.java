package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-small" image size. The app reads no field of it.
 */
public class ThumbSmall {
}

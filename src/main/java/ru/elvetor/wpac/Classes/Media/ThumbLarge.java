package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-large" image size. The app reads no field of it.
 */
public class ThumbLarge {
}

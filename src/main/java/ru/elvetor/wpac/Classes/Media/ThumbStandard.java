package ru.elvetor.wpac.Classes.Media;

/**
 * The "thumb-standard" image size. The app reads no field of it.
 */
public class ThumbStandard {
}

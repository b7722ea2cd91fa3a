package ru.elvetor.wpac.Classes.Media;

/**
 * The "large" image size. The app reads no field of it.
 */
public class Large {
}

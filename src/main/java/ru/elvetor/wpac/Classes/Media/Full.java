package ru.elvetor.wpac.Classes.Media;

/**
 * The "full" image size. The app reads no field of it.
 */
public class Full {
}

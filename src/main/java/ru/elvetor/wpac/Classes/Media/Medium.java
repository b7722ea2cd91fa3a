package ru.elvetor.wpac.Classes.Media;

/**
 * The "medium" image size. The app reads no field of it.
 */
public class Medium {
}

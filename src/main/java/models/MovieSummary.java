package models;

/**
 * A movie in a list answer; MovieDetails declares a call for a list of them and reads no field.
 */
public class MovieSummary {
}

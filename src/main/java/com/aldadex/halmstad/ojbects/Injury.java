package com.aldadex.halmstad.ojbects;

// Common type of the injury type enums.
public interface Injury {
}

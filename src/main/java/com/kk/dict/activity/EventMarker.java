package com.kk.dict.activity;

/**
 * Has no fields or methods, so it carries no state or behaviour.
 */
class EventMarker {
}

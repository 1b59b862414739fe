/*
 * Declares an empty package-private class with no members.
 */
package com.qq.track.http;

class CClosure {}

/*
 * Declares an empty final class with no members.
 */
package com.selrelix.library.controller;

public final class FacebookFacade
{
}

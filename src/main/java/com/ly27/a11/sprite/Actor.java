/*
 * Declares an empty abstract base class that Bullet extends, with no members.
 */
package com.ly27.a11.sprite;

public abstract class Actor
{
}

// Stand-in for the unserved library io.codetail.animation (arcanimator): the side, seen along the
// way from start to end, to which an ArcAnimator's path bows out.
package io.codetail.animation.arcanimator;

public enum Side {
    LEFT,
    RIGHT
}

/*
 * Models one racer climbing the screen: the energy built up by accelerating sets how far posY
 * falls on each update, while velocityX shifts posX within 24..216. Callers set intent with
 * startAccelerating, startBraking or idle and with moveLeft or moveRight, or call autoMove for
 * computer steering, then call update once per frame to apply it. update marks the race finished
 * once posY reaches finishY. autoMove reads the terrain layer given to setTerrain and the sprite
 * given to setTarget. reset returns the racer to its start position with empty energy.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Player {
    private int posX, posY;
    private int energy = 0;
    /**
     * Only -5, 0 and 5 are ever assigned, so adding it to the int posX in update moves by whole
     * pixels.
     */
    private float velocityX = 0;
    private int energyGain = 2, energyLoss = 1;
    /**
     * Caps energy, and with it the climb per update at 20 pixels, because update adds gain only
     * while energy is below this value.
     */
    private int maxEnergy = 20;
    private Sprite playerSprite, collisionSprite, targetSprite;
    private int finishY;
    private boolean finished = false;
    private boolean accelerating = false, braking = false;
    private Random random = new Random();
    private int turnDirection = 0;
    /**
     * Count consecutive accelerating or braking updates, and each one restarts the other so the
     * thresholds in update apply to unbroken runs.
     */
    private int accelerationCounter = 0, brakingCounter = 0;
    private int startX, startY;
    private boolean chasing = false;
    private TiledLayer terrain;

    public Player(int startX, int startY, int energyGain, int energyLoss, int finishY, int ID) {
        this.finishY = finishY;
        posX = startX;
        posY = startY;
        this.startX = startX;
        this.startY = startY;
        // the passed gain and loss values are ignored
        this.energyGain = 1;
        this.energyLoss = 2;

        try {
            // Frames are 24 by 30; the code uses frame 0 for straight, 1 for left and 2 for right.
            playerSprite = new Sprite(Image.createImage("/images/player_" + ID + ".png"), 24, 30);
            collisionSprite = new Sprite(Image.createImage("/images/collision_sprite_small.png"), 5, 15);
            playerSprite.setPosition(posX, posY);
            collisionSprite.setPosition(posX, posY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void moveLeft() {
        // Horizontal movement needs some energy and an unfinished race; otherwise the current
        // velocity is left unchanged.
        if (energy == 0 || finished) {
            return;
        }
        playerSprite.setFrame(1);
        velocityX = -5;
    }

    public void moveRight() {
        if (energy == 0 || finished) {
            return;
        }
        playerSprite.setFrame(2);
        velocityX = 5;
    }

    public void slowDown() {
        // Slowing down needs more than 30% of maxEnergy (above 6 of 20); it subtracts 5, which
        // cannot go below 1 here, and restarts the acceleration count.
        if (energy > maxEnergy * 0.3) {
            energy -= 5;
            accelerationCounter = 0;
        }
    }

    public void stopMoving() {
        playerSprite.setFrame(0);
        velocityX = 0;
    }

    public void startAccelerating() {
        if (finished) {
            return;
        }
        braking = false;
        accelerating = true;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public void startBraking() {
        if (finished) {
            return;
        }
        accelerating = false;
        braking = true;
    }

    public void idle() {
        accelerating = false;
        braking = false;
    }

    public void update() {
        // Reaching or passing finishY ends the race; idle() clears accelerating and braking so
        // energy stops changing after the finish.
        if (posY <= finishY) {
            finished = true;
            idle();
        }
        if (accelerating) {
            brakingCounter = 0;
            ++accelerationCounter;
            // Energy rises by energyGain on every sixth accelerating update, and only while below
            // maxEnergy, so at gain 1 an empty bar takes 120 updates to fill.
            if (accelerationCounter > 5) {
                accelerationCounter = 0;
                if (energy < maxEnergy) {
                    energy += energyGain;
                }
            }
        } else if (braking) {
            accelerationCounter = 0;
            ++brakingCounter;
            // Energy falls by energyLoss on every fourth braking update and is clamped at zero.
            if (brakingCounter > 3) {
                brakingCounter = 0;
                energy -= energyLoss;
                if (energy < 0) {
                    energy = 0;
                }
            }
        }
        posX += velocityX;
        // A wall hit clamps posX and costs 1 energy on every update spent there; for example posX
        // 214 at velocity 5 gives 219, clamped to 216, and energy 10 drops to 9.
        if (posX < 24) {
            posX = 24;
            energy -= 1;
            if (energy < 0) {
                energy = 0;
            }
        } else if (posX > 216) {
            posX = 216;
            energy -= 1;
            if (energy < 0) {
                energy = 0;
            }
        }
        // The collision sprite is placed before posY changes, so it sits one step behind the drawn
        // sprite.
        collisionSprite.setPosition(posX, posY);
        // Lower posY is higher on the screen, so the racer climbs by its current energy.
        posY -= energy;
        playerSprite.setPosition(posX, posY);
    }

    public Sprite getPlayerSprite() {
        return playerSprite;
    }

    public int getEnergy() {
        return energy;
    }

    public Sprite getCollisionSprite() {
        return collisionSprite;
    }

    /**
     * No clamping happens here; the next update pulls posX back into 24..216.
     */
    public void stepLeft() {
        posX -= 8;
    }

    public void stepRight() {
        posX += 8;
    }

    public void setTerrain(TiledLayer terrain) {
        this.terrain = terrain;
    }

    public void autoMove() {
        startAccelerating();
        //Check screen border collision
        boolean leftScreenEdgeCollide = posX - 5 < 24;
        boolean rightScreenEdgeCollide = posX + 5 > 216;
        if(leftScreenEdgeCollide || rightScreenEdgeCollide) {
            turnDirection = 0;
        }
        if (leftScreenEdgeCollide) {
            moveRight();
            return;
        }
        if (rightScreenEdgeCollide) {
            moveLeft();
            return;
        }
        // On a terrain hit the racer keeps turning the way it chose before and picks a random side
        // only when turnDirection is 0, which edges and reset restore. moveLeft and moveRight do
        // nothing at zero energy.
        if (collisionSprite.collidesWith(terrain, false)) {
            if (turnDirection != 0) {
                if (turnDirection == -1) {
                    moveLeft();
                } else {
                    moveRight();
                }
            } else {
                if (random.nextInt(2) == 0) {
                    turnDirection = -1;
                    moveLeft();
                } else {
                    turnDirection = 1;
                    moveRight();
                }
            }
        } else {
            // Chasing needs energy above 40% of maxEnergy (over 8 of 20). The racer steers right
            // when it is left of the target's x minus 5 and left when it is past the target's
            // right edge; between those points its velocity is left unchanged.
            if (targetSprite != null && energy > (maxEnergy * 0.4) && chasing) {
                if (collisionSprite.getX() >= (targetSprite.getX() - 5)) {
                    if (collisionSprite.getX() > (targetSprite.getX() + targetSprite.getWidth())) {
                        moveLeft();
                    }
                } else {
                    moveRight();
                }
            } else {
                stopMoving();
            }
        }
    }

    public void setChasing(boolean chasing) {
        this.chasing = chasing;
    }

    public void setTarget(Sprite sprite) {
        this.targetSprite = sprite;
    }

    /**
     * Sets energy straight to the cap, so the next update climbs maxEnergy pixels.
     */
    public void refillEnergy() {
        energy = maxEnergy;
    }

    /**
     * Velocity, frame, direction, finish and accelerate/brake state all return to their start
     * values, so the next round begins still and with empty energy.
     */
    public void reset() {
        posX = startX;
        posY = startY;
        energy = 0;
        turnDirection = 0;
        finished = false;
        velocityX = 0;
        stopMoving();
        accelerating = braking = false;
    }
}

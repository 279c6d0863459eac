/*
 * Simulates one spinning reel as a state machine advanced by update(deltaTime): start()
 * accelerates to maxVelocity, stop() slows it to stopSpeed and runs a quarter slot past the rest
 * point, and Reversing pulls it back, stops it and plays a click. position is the scroll offset
 * within one symbol slot. Each time it passes a full slot, the five held symbols shift down one
 * and a new weighted random symbol enters at the top, never equal to its neighbour. render() draws
 * those five from the top, shifted by position.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.bradetro.slots.SlotsApplication;

public class SlotWheel {

    public enum State {
        Stopped,
        Starting,
        Started,
        Stopping,
        Reversing
    };
    /**
     * Static, so shared by all wheels; velocities are per 60 fps frame and acceleration and
     * deceleration per second, since update scales by deltaTime times 60.
     */
    public static float maxVelocity = 25.0f;
    public static float acceleration = 15.0f;
    public static float deceleration = 8.0f;
    public static float stopSpeed = 4.0f;

    public State state;
    public Symbol symbols[];
    /**
     * chooseRandomSymbol treats these weights as summing to 1 and indexes them both by symbol code
     * and by array position.
     */
    public float[] symbolChances;

    public float velocity;
    public float position;
    public float endPosition;
    /**
     * Once a stopping wheel reaches this position it starts reversing.
     */
    private float rollbackStartPosition;

    /**
     * Index 0 is drawn topmost; only 1 to 3 may animate, and 2 is the entry a cheat symbol
     * replaces.
     */
    public Symbol pickedSymbols[];

    private int symbolHeight;
    private float margin;
    private float symbolHeightPlusMargin;
    private SlotsApplication app;

    public int cheatSymbol = -1;

    public SlotWheel(SlotsApplication app_in, Symbol[] symbols_in, float[] symbolChances, int symbolHeight_in, int symbolMargin_in) {
        super();
        app = app_in;
        symbols = symbols_in;
        symbolHeight = symbolHeight_in;
        margin = symbolMargin_in;
        symbolHeightPlusMargin = margin + symbolHeight;
        // Starts at the rest position, half a slot.
        position = symbolHeightPlusMargin / 2.0f;
        velocity = 0.0f;
        state = State.Stopped;
        this.symbolChances = symbolChances;

        pickedSymbols = new Symbol[5];
        // Filled from the bottom up so each symbol differs from the one below it.
        pickedSymbols[4] = chooseRandomSymbol(null);
        for (int s=pickedSymbols.length-2; s>=0; --s) {
            pickedSymbols[s] = chooseRandomSymbol(pickedSymbols[s+1]);
        }
    }

    public void setchanes(float[] symbolChances) {
        this.symbolChances = symbolChances;
    }

    /**
     * Excludes the previous symbol by shrinking the range by its weight and skipping it in the
     * scan, e.g. weights 0.5, 0.3, 0.2 with code 0 excluded: choice 0.4 passes 0.3 and lands on
     * code 2.
     */
    private Symbol chooseRandomSymbol(Symbol previousSymbol) {
        float oneMinusPrevious = 1;
        int prevCode = -1;
        if (previousSymbol != null) {
            oneMinusPrevious -= symbolChances[previousSymbol.code];
            prevCode = previousSymbol.code;
        }

        float choice = SlotsApplication.RNG.nextFloat() * oneMinusPrevious;
        float sum = 0.0f;
        Symbol symbol = null;

        for (int s=0; s<symbolChances.length; ++s) {
            if (symbols[s].code == prevCode)
                continue;
            sum += symbolChances[s];
            if (choice <= sum) {
                symbol = symbols[s];
                break;
            }
        }

        // Covers float rounding leaving choice just above the final sum.
        if (symbol == null) {
            symbol = symbols[symbolChances.length - 1];
        }

        return symbol;
    }

    public void start() {
        // Works from any state but Started, so a stopping wheel speeds up again.
        if (state != State.Started) {
            state = State.Starting;
        }
    }

    public void stop() {
        if (state != State.Stopped) {
            state = State.Stopping;
        }
    }

    /**
     * Skips deceleration, reversal and the click; the next update snaps position to rest.
     */
    public void stopOnHold() {
        if (state != State.Stopped) {
            state = State.Stopped;
        }
    }

    public int getSymbolIdxForRow(final int row) {
        return pickedSymbols[row].code;
    }

    public void update(float deltaTime) {
        if (state == State.Starting) {
            velocity += acceleration * deltaTime;
            if (velocity >= maxVelocity) {
                velocity = maxVelocity;
                state = State.Started;
            }
            // -1 marks the target as not yet set, so Stopping computes it on its first frame at
            // stopSpeed.
            endPosition = -1;
        }
        else if (state == State.Started) {
        }
        else if (state == State.Stopping) {
            if (velocity <= stopSpeed) {
                velocity = stopSpeed;
                if (endPosition == -1) {
                    // E.g. a 100-pixel slot gives a target of 50 and a reversal point of 75.
                    endPosition = symbolHeightPlusMargin * 0.5f;
                    rollbackStartPosition = endPosition + (symbolHeightPlusMargin * 0.25f);
                }
                else if (position >= rollbackStartPosition) {
                    state = State.Reversing;
                }
            }
            else {
                velocity -= deceleration * deltaTime;
                if (velocity <= stopSpeed) {
                    velocity = stopSpeed;
                }
            }
        }
        else if (state == State.Reversing){
            // Moves back at twice stopSpeed while within half a slot above the target, then snaps
            // onto it.
            if (position > endPosition && (position - endPosition) < symbolHeightPlusMargin / 2) {
                velocity = -stopSpeed * 2;
            }
            else {
                // The cheat applies only to the middle entry at the final stop and is then
                // cleared.
                if (cheatSymbol != -1) {
                    pickedSymbols[2] = findSymbol(cheatSymbol);
                    cheatSymbol = -1;
                }
                position = endPosition;
                velocity = 0;
                state = State.Stopped;
                app.playUISound("Click");
            }
        }
        else if (state == State.Stopped) {
            // Holds the wheel at rest each frame, so the movement step below adds nothing.
            position = symbolHeightPlusMargin * 0.5f;
            velocity = 0.0f;
        }

        position += velocity * deltaTime * 60.0f;
        if (position >= symbolHeightPlusMargin) {
            // However many slots were crossed in one frame, the symbols shift only once.
            while (position > symbolHeightPlusMargin) {
                position -= symbolHeightPlusMargin;
            }
            cyclePickedSymbols();
        }
    }

    private Symbol findSymbol(int code) {
        for (Symbol s : symbols) {
            if (s.code == code) {
                return s;
            }
        }
        // Null when no symbol has the code.
        return null;
    }

    private void cyclePickedSymbols() {
        for (int s=pickedSymbols.length-1; s>=1; --s) {
            pickedSymbols[s] = pickedSymbols[s-1];
        }
        // The new top symbol is chosen to differ from the one now below it.
        pickedSymbols[0] = chooseRandomSymbol(pickedSymbols[1]);
    }

    public void render(int wheelNumber, SpriteBatch spriteBatch, float wheelCenterX, float centerY, float wheelWidth, float wheelHeight) {
        // At rest (position half a slot) entry 2 is drawn from centerY minus half a slot, which
        // centres it on the row.
        float y = centerY + (symbolHeightPlusMargin * 2) - position;
        final float x = wheelCenterX - (wheelWidth / 2);
        for (int s=0; s<pickedSymbols.length; ++s) {
            final Symbol symbol = pickedSymbols[s];

            TextureAtlas.AtlasRegion region = null;

            if(symbol.isAnimated && symbol.wheelsToAnimateOn[wheelNumber] && s>0 && s<4) {
                region = symbol.textureRegions[symbol.animationFrameRegionIdx];
            }
            else{
                region = symbol.textureRegions[symbol.regionIdx];
            }
            // The height is always symbolHeight, while the width is the region's packed width.
            spriteBatch.draw(region, x + region.offsetX,  y + region.offsetY, region.packedWidth, symbolHeight);
            y -= symbolHeightPlusMargin;
        }
    }

}

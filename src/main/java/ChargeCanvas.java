/*
 * Runs a full-screen SMS confirmation dialog for options 1 to 7, and keeps the level, a stage
 * value and four reward totals in the record store "charge". show() picks a prompt state from
 * option. keyPressed sends the message on the left soft key, or picks a cancel state on the right
 * one. paint, driven by the MIDlet's repaint loop, both draws the current state and advances it:
 * waiting states move to success or retry states, and success or cancel states apply their effect
 * and hand the display back to the main canvas. While chargeActive is set, WuKing.run repaints
 * canvas.toolView instead of the main canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * screenState codes: 10–16 are prompts per option, 20–26 are retry prompts after a failed send,
 * 30–36 are success effects, 40–43 are cancel effects and 50–56 wait for a send flag.
 */
public final class ChargeCanvas extends FullCanvas
{

    public ChargeCanvas(WuKing wuking, Display display)
    {
        option = 0;
        sendResult = 0;
        stage = 0;
        option2Sent = 0;
        option4Sent = 0;
        option5Sent = 0;
        option6Sent = 0;
        option7Sent = 0;
        savedScore = 0;
        savedSpeed = 0;
        savedGold = 0;
        savedCoins = 0;
        level = 1;
        payloadText = "SMS_CODE_PLACEHOLDER";
        recipient = "555123";
        midlet = wuking;
        this.display = display;
        // With no records, the starting level 1 is written as the first record, which creates
        // record 1 for later saveState calls to overwrite. Otherwise the stored record is read
        // back into the fields.
        if(!hasSaveData())
            saveLevel(level);
        else
            loadState();
        // isPastDate takes a zero-based month, as Calendar does. Once the current day is past the
        // given day, the recipient is replaced for every later send from this instance.
        if(isPastDate(2007, 9, 31))
            recipient = "1066555123";
    }

    /**
     * Options map to prompt states, but not in order: 1→10, 2→12, 3→11, 4–7→13–16. The prompt
     * state decides both the text and the cancel state (11 leads to 41, 12 to 42). Any other
     * option keeps the previous screenState.
     */
    public final void show()
    {
        if(option == 1)
            screenState = 10;
        else
        if(option == 2)
            screenState = 12;
        else
        if(option == 3)
            screenState = 11;
        else
        if(option == 4)
            screenState = 13;
        else
        if(option == 5)
            screenState = 14;
        else
        if(option == 6)
            screenState = 15;
        else
        if(option == 7)
            screenState = 16;
        // Set before setCurrent so that WuKing.run repaints toolView instead of the main canvas
        // from its next tick.
        chargeActive = true;
        display.setCurrent(this);
    }

    /**
     * Clearing chargeActive makes WuKing.run go back to repainting the main canvas, which becomes
     * current again here.
     */
    private void hide()
    {
        chargeActive = false;
        display.setCurrent(midlet.canvas);
    }

    public final void paint(Graphics g)
    {
        // Clears a fixed 128×128 area; every text position below assumes that screen size.
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // States 30–43 do their work inside paint and then hide this canvas. screenState keeps
        // that value until show sets a prompt state again.
        switch(screenState)
        {
        case 10:
        case 11:
            g.setColor(255, 255, 255);
            // Anchor 17 is HCENTER|TOP, centring text on x 64. 36 is LEFT|BOTTOM and 40 is
            // RIGHT|BOTTOM, which put the two soft-key labels in the bottom corners.
            g.drawString("\u53D1\u77ED\u4FE1\u6FC0\u6D3B\u672C\u5173?", 64, 44, 17);
            g.drawString("\u4FE1\u606F\u8D392\u5143/\u6761", 64, 64, 17);
            g.drawString("\u662F", 0, 128, 36);
            g.drawString("\u5426", 128, 128, 40);
            break;

        case 12:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u77ED\u4FE1\u6FC0\u6D3B", 64, 44, 17);
            g.drawString("\u539F\u5730\u590D\u6D3B?", 64, 59, 17);
            g.drawString("\u4FE1\u606F\u8D392\u5143/\u6761", 64, 74, 17);
            g.drawString("\u662F", 0, 128, 36);
            g.drawString("\u5426", 128, 128, 40);
            break;

        case 13:
        case 14:
        case 15:
        case 16:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u77ED\u4FE1\u8D2D\u4E70", 64, 44, 17);
            g.drawString("\u6B64\u9053\u5177?", 64, 59, 17);
            g.drawString("\u4FE1\u606F\u8D392\u5143/\u6761", 64, 74, 17);
            g.drawString("\u662F", 0, 128, 36);
            g.drawString("\u5426", 128, 128, 40);
            break;

        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u5931\u8D25", 64, 44, 17);
            g.drawString("\u7EE7\u7EED\u53D1\u9001?", 64, 64, 17);
            g.drawString("\u662F", 0, 128, 36);
            g.drawString("\u5426", 128, 128, 40);
            break;

        case 30:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            // Success for option 1 raises and saves the level, then hides.
            advanceLevel();
            break;

        case 31:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            finishStageOne();
            break;

        case 32:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            closeSuccess();
            break;

        case 33:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            addCoins();
            break;

        case 34:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            addScore();
            break;

        case 35:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            addSpeed();
            break;

        case 36:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u6210\u529F", 64, 44, 17);
            addGold();
            break;

        // Cancel states draw nothing of their own because their handlers switch the display away
        // at once.
        case 40:
            dismissAndResume();
            break;

        case 41:
            finishStageTwo();
            break;

        case 42:
            closeOverlay();
            break;

        case 43:
            dismissOverlay();
            break;

        case 50:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            // sendSms sets sendResult to 1 or 2 before this paint runs. The next paint then moves
            // to success 30 or retry 20 and resets the flag to 0, so a later send starts clean.
            if(sendResult != 0)
                if(sendResult == 1)
                {
                    screenState = 30;
                    sendResult = 0;
                } else
                if(sendResult == 2)
                {
                    screenState = 20;
                    sendResult = 0;
                }
            break;

        case 51:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            // stage doubles as the send flag for option 3: sendForOption sets it to 1 after
            // sending, so this moves to 31. finishStageOne then sets stage to 1 again and saves
            // it.
            if(stage != 0)
                if(stage == 1)
                {
                    screenState = 31;
                    stage = 0;
                } else
                if(stage == 2)
                {
                    screenState = 21;
                    stage = 0;
                }
            break;

        case 52:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            // Both values lead to 32. sendForOption sets the flag to 1 right after sendSms
            // returns, whatever sendResult became.
            if(option2Sent != 0)
                if(option2Sent == 1)
                {
                    screenState = 32;
                    option2Sent = 0;
                } else
                if(option2Sent == 2)
                {
                    screenState = 32;
                    option2Sent = 0;
                }
            break;

        case 53:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            // Options 4 to 7 follow the same pattern: the flag set after sendSms leads to that
            // option's success state (33–36) on the next paint.
            if(option4Sent != 0)
            {
                if(option4Sent == 1)
                {
                    screenState = 33;
                    option4Sent = 0;
                    break;
                }
                if(option4Sent == 2)
                {
                    screenState = 33;
                    option4Sent = 0;
                }
            }
            break;

        case 54:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            if(option5Sent != 0)
            {
                if(option5Sent == 1)
                {
                    screenState = 34;
                    option5Sent = 0;
                    break;
                }
                if(option5Sent == 2)
                {
                    screenState = 34;
                    option5Sent = 0;
                }
            }
            break;

        case 55:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            if(option6Sent != 0)
            {
                if(option6Sent == 1)
                {
                    screenState = 35;
                    option6Sent = 0;
                    break;
                }
                if(option6Sent == 2)
                {
                    screenState = 35;
                    option6Sent = 0;
                }
            }
            break;

        case 56:
            g.setColor(255, 255, 255);
            g.drawString("\u53D1\u9001\u4E2D...", 64, 44, 17);
            if(option7Sent != 0)
            {
                if(option7Sent == 1)
                {
                    screenState = 36;
                    option7Sent = 0;
                    break;
                }
                if(option6Sent == 2)
                {
                    screenState = 36;
                    option7Sent = 0;
                }
            }
            break;
        }
    }

    /**
     * -6 and -7 are the left and right soft keys of a Nokia FullCanvas. Left sends, or resends
     * from a retry state; right picks the cancel state that paint then acts on. In waiting and
     * success states every key is ignored.
     */
    public final void keyPressed(int keyCode)
    {
        switch(screenState)
        {
        case 10:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 40;
            break;

        case 11:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 41;
            break;

        case 12:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 42;
            break;

        case 13:
        case 14:
        case 15:
        case 16:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 43;
            break;

        // Retry states use the same cancel targets as their prompts: 20→40, 21→41, 22→42 and
        // 23–26→43.
        case 20:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 40;
            break;

        case 21:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 41;
            break;

        case 22:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 42;
            break;

        case 23:
        case 24:
        case 25:
        case 26:
            if(keyCode == -6)
                sendForOption();
            else
            if(keyCode == -7)
                screenState = 43;
            break;
        }
    }

    /**
     * Cancel for option 1 returns to the main canvas with its menu closed and sets
     * MainCanvas.state to 1.
     */
    private void dismissAndResume()
    {
        hide();
        midlet.canvas.menuOpened = false;
        MainCanvas.state = 1;
    }

    /**
     * Cancel for option 3 stores stage 2 in the full record before resuming the same way as
     * dismissAndResume.
     */
    private void finishStageTwo()
    {
        stage = 2;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
        midlet.canvas.menuOpened = false;
        MainCanvas.state = 1;
    }

    private void closeOverlay()
    {
        hide();
    }

    private void dismissOverlay()
    {
        hide();
    }

    /**
     * Sets the main canvas's busy flag and rewrites the whole record with the incremented level,
     * so level 1 is stored as 2.
     */
    private void advanceLevel()
    {
        midlet.canvas.busy = true;
        level++;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    private void finishStageOne()
    {
        // Stage 1 is saved together with the current totals, so an earlier reward is not lost by
        // this write.
        stage = 1;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    private void closeSuccess()
    {
        hide();
    }

    private void addCoins()
    {
        // The stored value is the new total, not the increment: maxHealth 100 becomes 130 and 130
        // is saved as savedCoins.
        PrinceHero.maxHealth += 30;
        savedCoins = PrinceHero.maxHealth;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    private void addScore()
    {
        // Experience 20 becomes 200, and 200 is stored as the absolute score.
        PrinceHero.experience += 180;
        savedScore = PrinceHero.experience;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    private void addSpeed()
    {
        // Adds 3 to the game's moonLights and saves the resulting total, so 2 becomes 5.
        midlet.canvas.game.moonLights = midlet.canvas.game.moonLights + 3;
        savedSpeed = midlet.canvas.game.moonLights;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    private void addGold()
    {
        // Adds 3 to shadowWaters and saves the resulting total.
        midlet.canvas.game.shadowWaters = midlet.canvas.game.shadowWaters + 3;
        savedGold = midlet.canvas.game.shadowWaters;
        saveState(level, stage, savedScore, savedSpeed, savedGold, savedCoins);
        hide();
    }

    /**
     * Each branch sets its waiting state before calling sendSms. sendSms returns only after
     * sending or failing, so the flag set after it is already in place when the next paint checks
     * it.
     */
    private void sendForOption()
    {
        if(option == 1)
        {
            screenState = 50;
            sendSms(payloadText, recipient);
        } else
        if(option == 2)
        {
            screenState = 52;
            sendSms(payloadText, recipient);
            option2Sent = 1;
        } else
        if(option == 3)
        {
            screenState = 51;
            sendSms(payloadText, recipient);
            stage = 1;
        } else
        if(option == 4)
        {
            screenState = 53;
            sendSms(payloadText, recipient);
            option4Sent = 1;
        } else
        if(option == 5)
        {
            screenState = 54;
            sendSms(payloadText, recipient);
            option5Sent = 1;
        } else
        if(option == 6)
        {
            screenState = 55;
            sendSms(payloadText, recipient);
            option6Sent = 1;
        } else
        if(option == 7)
        {
            screenState = 56;
            sendSms(payloadText, recipient);
            option7Sent = 1;
        }
    }

    private void sendSms(String text, String number)
    {
        try
        {
            MessageConnection messageconnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(number).toString());
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setPayloadText(text);
            messageconnection.send(textmessage);
            sendResult = 1;
        }
        catch(Exception e)
        {
            sendResult = 2;
        }
    }

    /**
     * addRecord on a fresh store gives this 4-byte record id 1, the id that saveState overwrites.
     * Any error is ignored.
     */
    private static void saveLevel(int value)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(value);
            byte data[] = bytearrayoutputstream.toByteArray();
            recordstore.addRecord(data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    /**
     * Record 1 holds 21 bytes: the level int, the stage byte, then the score, speed, gold and
     * coins ints, in DataOutputStream's big-endian order. setRecord needs record 1 to exist;
     * otherwise the exception is swallowed and nothing is saved.
     */
    public static void saveState(int levelValue, byte stageValue, int score, int speed, int gold, int coins)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(levelValue);
            dataoutputstream.writeByte(stageValue);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeInt(speed);
            dataoutputstream.writeInt(gold);
            dataoutputstream.writeInt(coins);
            byte data[] = bytearrayoutputstream.toByteArray();
            recordstore.setRecord(1, data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    private void loadState()
    {
        try
        {
            // Opening with create set to false throws if the store is missing; the catch then
            // leaves every field at its constructor value.
            RecordStore recordstore = RecordStore.openRecordStore("charge", false);
            int recordCount = recordstore.getNumRecords();
            // Reads the record whose id equals the record count, which is record 1 when the store
            // holds one record.
            byte record[] = recordstore.getRecord(recordCount);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            level = datainputstream.readInt();
            // A 4-byte record written by saveLevel ends here: readByte throws at end of stream, so
            // level is loaded and the remaining fields keep their constructor values.
            stage = datainputstream.readByte();
            savedScore = datainputstream.readInt();
            savedSpeed = datainputstream.readInt();
            savedGold = datainputstream.readInt();
            savedCoins = datainputstream.readInt();
            System.out.println((new StringBuffer()).append("\u8BB0\u5F55\u4E2D\u7EA2\u6A31\u6843\u7684\u6570\u636E==").append(savedCoins).toString());
            recordstore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    /**
     * A missing store throws on open and leaves recordCount at 0, so a missing store and an empty
     * store both return false.
     */
    private static boolean hasSaveData()
    {
        int recordCount = 0;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("charge", false);
            recordCount = recordstore.getNumRecords();
            recordstore.closeRecordStore();
        }
        catch(Exception e) { }
        if(recordCount == 0)
            return false;
        return true;
    }

    /**
     * Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The target keeps the current
     * time of day and is built after now, so on the given day itself the result is false, and it
     * turns true from the next day.
     */
    private static boolean isPastDate(int year, int month, int day)
    {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.set(1, year);
        target.set(2, month);
        target.set(5, day);
        if(now.after(target))
            return true;
        return false;
    }

    WuKing midlet;
    Display display;
    /**
     * Static so that WuKing.run can read it without a reference to this canvas; true from show
     * until hide.
     */
    static boolean chargeActive = false;
    byte screenState;
    /**
     * Set by the caller before show(); values 1–7 choose the prompt, the send flag and the effect.
     */
    public int option;
    /**
     * 0 idle, 1 sent, 2 failed; only the option 1 path reads it.
     */
    byte sendResult;
    /**
     * Persisted stage value, also reused as the send flag for option 3 while screenState is 51.
     */
    byte stage;
    /**
     * Send flags for options 2 and 4–7: set to 1 after sendSms, and back to 0 when paint moves to
     * the success state.
     */
    byte option2Sent;
    byte option4Sent;
    byte option5Sent;
    byte option6Sent;
    byte option7Sent;
    /**
     * Last absolute totals applied by the reward methods. Every saveState call writes all four, so
     * one reward never erases another.
     */
    int savedScore;
    int savedSpeed;
    int savedGold;
    int savedCoins;
    /**
     * Starts at 1, is replaced by the saved value, and advanceLevel increments it.
     */
    int level;
    String payloadText;
    String recipient;
}

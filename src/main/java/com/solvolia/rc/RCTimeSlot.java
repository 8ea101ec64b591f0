package com.solvolia.rc;

import java.util.Date;

/**
 * Time slot for managing events.
 */
public class RCTimeSlot {
    /**
     * The given Date objects are kept and returned as is, so changing one afterwards changes this
     * slot.
     */
    private final Date startTime;
    private final Date endTime;

    /**
     * Create a time slot object.
     * @param startTime start time for a channel time slot
     * @param endTime end time for a channel time slot
     */
    public RCTimeSlot(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Get the time slot start time.
     *
     * @return the start time
     */
    public Date getStartTime() {
        return this.startTime;
    }

    /**
     * Get the time slot end time.
     *
     * @return the end time
     */
    public Date getEndTime() {
        return this.endTime;
    }

    /**
     * Check whether this time slot covers the other time slot.
     *
     * @param that the other time slot
     *
     * @return whether this time slot implies the other
     */
    public boolean implies(final RCTimeSlot that) {
        // A null bound counts as -1 ms. A slot whose end is null therefore implies only slots
        // ending at -1 ms or with a null end.
        long thatStart = that.startTime == null ? -1 : that.startTime.getTime();
        long thatEnd = that.endTime == null ? -1 : that.endTime.getTime();
        long thisStart = this.startTime == null ? -1 : this.startTime.getTime();
        long thisEnd = this.endTime == null ? -1 : this.endTime.getTime();

        // Both bounds are inclusive. For example, [1000, 5000] implies [2000, 5000] and itself.
        return thatStart >= thisStart && thatEnd <= thisEnd;
    }

    /**
     * Equals method.
     *
     * @param obj Object
     * @return boolean
     */
    public boolean equals(final Object obj) {
        boolean result;

        if (obj == null) {
            result = false;
        } else if (obj == this) {
            result = true;
        } else if (obj.getClass() != RCTimeSlot.class) {
            result = false;
        } else {
            RCTimeSlot that = (RCTimeSlot) obj;
            long thisStart = this.startTime == null ? -1 : this.startTime.getTime();
            long thisEnd = this.endTime == null ? -1 : this.endTime.getTime();
            long thatStart = that.startTime == null ? -1 : that.startTime.getTime();
            long thatEnd = that.endTime == null ? -1 : that.endTime.getTime();

            // A null bound and a Date at -1 ms compare equal, matching implies.
            result = thisStart == thatStart && thisEnd == thatEnd;
        }

        return result;
    }

    /**
     * hashCode method
     *
     * @return hash code
     */
    public int hashCode() {
        int hashCode = 0;

        // Low 16 bits of start go in the high half and low 16 bits of end in the low half. Start
        // 0x12345 and end 0x10001 give 0x23450001. A null bound hashes like -1 ms, keeping this
        // consistent with equals.
        hashCode |= (int) (this.startTime == null ? -1 : this.startTime.getTime() & 0x0000ffff) << 16;
        hashCode |= (int) ((this.endTime == null ? -1 : this.endTime.getTime()) & 0x0000ffff);

        return hashCode;
    }

    /**
     * toString method
     *
     * @return String
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(this.getClass().getName());
        buffer.append(" [");
        // Null bounds print as "null".
        buffer.append(this.startTime);
        buffer.append(" , ");
        buffer.append(this.endTime);
        buffer.append("]");

        return buffer.toString();
    }
}

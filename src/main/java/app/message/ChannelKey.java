/*
 * Identifies a data channel by its ChannelType plus a tag string, and overrides equals and
 * hashCode over both fields so that equal keys find the same entry in hash-based maps and sets.
 */
package app.message;

import java.util.Objects;

// 数据通道的key
public final class ChannelKey {
    public final ChannelType kind;
    public final String tag;

    public ChannelKey(ChannelType kind, String tag) {
        this.kind = kind;
        this.tag = tag;
    }

    /**
     * Leaves the tag empty, so this key equals new ChannelKey(kind, "").
     */
    public ChannelKey(ChannelType kind) {
        this.kind = kind;
        tag = "";
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof ChannelKey) {
            if (obj == this) {
                return true;
            }
            final ChannelKey irt = (ChannelKey) obj;
            // 类型和标签都相同才算相等
            return this.kind.equals(irt.kind) && this.tag.equals(irt.tag);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, tag);
    }
}

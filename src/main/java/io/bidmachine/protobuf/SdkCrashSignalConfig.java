/*
 * Holds two boolean switches, one for crash tracking and one for ANR tracking, as an immutable
 * protobuf message with a mutable Builder. Bytes come in through PARSER, whose parsePartialFrom
 * runs the private stream constructor, and every static parseFrom overload and the Builder's
 * stream mergeFrom go through that parser. Builders start from DEFAULT_INSTANCE, take values
 * through setters or mergeFrom, and copy them into a new message in buildPartial, which build
 * wraps. Serialized size and hash code are cached on the message after first use, which relies on
 * a message's fields not changing once it is handed out.
 */
package io.bidmachine.protobuf;

import com.explorestack.protobuf.AbstractMessage;
import com.explorestack.protobuf.ByteString;
import com.explorestack.protobuf.CodedOutputStream;
import com.explorestack.protobuf.Descriptors;
import com.explorestack.protobuf.GeneratedMessageV3;
import com.explorestack.protobuf.InvalidProtocolBufferException;
import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.MessageLite;
import com.explorestack.protobuf.e2_2;
import com.explorestack.protobuf.f0_2;
import com.explorestack.protobuf.f1;
import com.explorestack.protobuf.l_2;
import com.explorestack.protobuf.v_2;

import java.io.IOException;

/**
 * Protobuf type {@code bidmachine.protobuf.SdkCrashSignalConfig}
 */
public final class SdkCrashSignalConfig extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:bidmachine.protobuf.SdkCrashSignalConfig)
    SdkCrashSignalConfigOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use SdkCrashSignalConfig.newBuilder() to construct.
  private SdkCrashSignalConfig(GeneratedMessageV3.b_2 builder) {
    super(builder);
  }
  /**
   * Leaves both flags false; DEFAULT_INSTANCE and the stream constructor start from this state.
   */
  private SdkCrashSignalConfig() {
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected java.lang.Object newInstance(
      GeneratedMessageV3.f unused) {
    // Gives the superclass a fresh instance with both flags false.
    return new SdkCrashSignalConfig();
  }

  @java.lang.Override
  public final e2_2 getUnknownFields(
      ) {
    return this.unknownFields;
  }
  /**
   * Reads fields from input until the loop sees tag 0 or parseUnknownField returns false. The
   * registry is checked for null before anything is read, so a null registry fails without
   * consuming input.
   */
  private SdkCrashSignalConfig(
      l_2 input,
      v_2 extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Collects fields with numbers other than 1 and 2 so they are kept and written back out by
    // writeTo.
    e2_2.b_2 unknownFields =
        e2_2.g();
    boolean done = false;
    try {
      while (!done) {
        int tag = input.K();
        switch (tag) {
          // A tag of 0 ends the loop, which is how the end of the input shows up here.
          case 0:
            done = true;
            break;
          // Tag 8 is field 1 with wire type 0, since a tag is the field number shifted left by
          // three bits ORed with the wire type: (1 << 3) | 0 = 8.
          case 8: {

            crashTrackingEnabled_ = input.q();
            break;
          }
          // Tag 16 is field 2 with wire type 0: (2 << 3) | 0 = 16. A later occurrence of the same
          // tag overwrites the earlier value.
          case 16: {

            anrTrackingEnabled_ = input.q();
            break;
          }
          default: {
            // Any other tag, including field 1 or 2 sent with an unexpected wire type, is handed
            // to parseUnknownField; a false result stops the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so callers such as Builder.mergeFrom can keep the
      // fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so every error leaving this constructor is an
      // InvalidProtocolBufferException that carries the unfinished message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so the unfinished message attached to an exception
      // also holds the unknown fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.explorestack.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
  }

  @java.lang.Override
  protected GeneratedMessageV3.e
      internalGetFieldAccessorTable() {
    return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable
        .d(
            SdkCrashSignalConfig.class, Builder.class);
  }

  /**
   * Field number 1; it matches tag 8 in the stream constructor and the number passed in writeTo
   * and getSerializedSize.
   */
  public static final int CRASH_TRACKING_ENABLED_FIELD_NUMBER = 1;
  /**
   * Defaults to false; set only by the stream constructor or Builder.buildPartial.
   */
  private boolean crashTrackingEnabled_;
  /**
   * <pre>
   * Configuration for crash tracking feature
   * </pre>
   *
   * <code>bool crash_tracking_enabled = 1;</code>
   * @return The crashTrackingEnabled.
   */
  @java.lang.Override
  public boolean getCrashTrackingEnabled() {
    return crashTrackingEnabled_;
  }

  /**
   * Field number 2; it matches tag 16 in the stream constructor and the number passed in writeTo
   * and getSerializedSize.
   */
  public static final int ANR_TRACKING_ENABLED_FIELD_NUMBER = 2;
  private boolean anrTrackingEnabled_;
  /**
   * <pre>
   * Configuration for ANR (Application Not Responding) tracking feature
   * </pre>
   *
   * <code>bool anr_tracking_enabled = 2;</code>
   * @return The anrTrackingEnabled.
   */
  @java.lang.Override
  public boolean getAnrTrackingEnabled() {
    return anrTrackingEnabled_;
  }

  /**
   * -1 means not yet checked. The shown code only ever stores 1, because the message has no
   * required fields, so isInitialized always returns true.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // A false flag is not written at all, so a message with both flags false and no unknown fields
    // serializes to zero bytes, and a reader gets false back from the absent field.
    if (crashTrackingEnabled_ != false) {
      output.n0(1, crashTrackingEnabled_);
    }
    if (anrTrackingEnabled_ != false) {
      output.n0(2, anrTrackingEnabled_);
    }
    // Unknown fields follow fields 1 and 2, so bytes read from the stream are passed on even when
    // this class has no field for them.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call; after that the stored sum is returned without
    // recounting.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Mirrors writeTo: only a true flag adds to the size, so the count matches the bytes writeTo
    // produces.
    if (crashTrackingEnabled_ != false) {
      size += CodedOutputStream
        .e(1, crashTrackingEnabled_);
    }
    if (anrTrackingEnabled_ != false) {
      size += CodedOutputStream
        .e(2, anrTrackingEnabled_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // Non-SdkCrashSignalConfig arguments go to the superclass comparison rather than returning
    // false at once.
    if (!(obj instanceof SdkCrashSignalConfig)) {
      return super.equals(obj);
    }
    SdkCrashSignalConfig other = (SdkCrashSignalConfig) obj;

    if (getCrashTrackingEnabled()
        != other.getCrashTrackingEnabled()) return false;
    if (getAnrTrackingEnabled()
        != other.getAnrTrackingEnabled()) return false;
    // Two messages with equal flags still differ if one kept unknown fields from parsing and the
    // other did not.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 means not yet computed; a hash that works out to exactly 0 is therefore recomputed on
    // every call, with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from 41 and folds in the descriptor, each field number with its value, and the
    // unknown fields, using different multipliers, so equal messages per equals get equal hashes.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CRASH_TRACKING_ENABLED_FIELD_NUMBER;
    hash = (53 * hash) + f0_2.d(
        getCrashTrackingEnabled());
    hash = (37 * hash) + ANR_TRACKING_ENABLED_FIELD_NUMBER;
    hash = (53 * hash) + f0_2.d(
        getAnrTrackingEnabled());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SdkCrashSignalConfig parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every byte-based overload delegates to PARSER, which ends up in the stream constructor; a
    // failure surfaces as InvalidProtocolBufferException.
    return (SdkCrashSignalConfig) PARSER.parseFrom(data);
  }
  public static SdkCrashSignalConfig parseFrom(
      java.nio.ByteBuffer data,
      v_2 extensionRegistry)
      throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data, extensionRegistry);
  }
  public static SdkCrashSignalConfig parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data);
  }
  public static SdkCrashSignalConfig parseFrom(
      ByteString data,
      v_2 extensionRegistry)
      throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data, extensionRegistry);
  }
  public static SdkCrashSignalConfig parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data);
  }
  public static SdkCrashSignalConfig parseFrom(
      byte[] data,
      v_2 extensionRegistry)
      throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data, extensionRegistry);
  }
  public static SdkCrashSignalConfig parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream overloads use parseWithIOException, so I/O errors are thrown as IOException instead
    // of being wrapped.
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SdkCrashSignalConfig parseFrom(
      java.io.InputStream input,
      v_2 extensionRegistry)
      throws java.io.IOException {
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SdkCrashSignalConfig parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads one length-prefixed message, allowing several messages to be read in turn from the
    // same stream.
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SdkCrashSignalConfig parseDelimitedFrom(
      java.io.InputStream input,
      v_2 extensionRegistry)
      throws java.io.IOException {
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SdkCrashSignalConfig parseFrom(
      l_2 input)
      throws java.io.IOException {
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SdkCrashSignalConfig parseFrom(
      l_2 input,
      v_2 extensionRegistry)
      throws java.io.IOException {
    return (SdkCrashSignalConfig) GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * DEFAULT_INSTANCE.toBuilder() takes the default branch of toBuilder, so a new builder starts
   * with both flags false.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SdkCrashSignalConfig prototype) {
    // Starts from the default state and copies the prototype's true flags and unknown fields
    // through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom; any other message has its
    // true flags and unknown fields merged into the new builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      GeneratedMessageV3.c_2 parent) {
    // The parent passed here goes to the superclass constructor, which is handed it before any
    // field is set.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code bidmachine.protobuf.SdkCrashSignalConfig}
   */
  public static final class Builder extends
      GeneratedMessageV3.b_2 implements
      // @@protoc_insertion_point(builder_implements:bidmachine.protobuf.SdkCrashSignalConfig)
      SdkCrashSignalConfigOrBuilder {
    /**
     * Returns the same descriptor as the message's getDescriptor, so reflective access sees one
     * type for both.
     */
    public static final com.explorestack.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
    }

    @java.lang.Override
    protected GeneratedMessageV3.e
        internalGetFieldAccessorTable() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable
          .d(
              SdkCrashSignalConfig.class, Builder.class);
    }

    // Construct using io.bidmachine.protobuf.SdkCrashSignalConfig.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.c_2 parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @java.lang.Override
    public GeneratedMessageV3.b_2 clear_2() {
      return clear();
    }
    @java.lang.Override
    public Builder clear() {
      // The superclass part is cleared first; then both flags return to false, the same state as a
      // builder from newBuilder().
      super.clear_2();
      crashTrackingEnabled_ = false;

      anrTrackingEnabled_ = false;

      return this;
    }

    @java.lang.Override
    public com.explorestack.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
    }

    @java.lang.Override
    public MessageLite getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @java.lang.Override
    public SdkCrashSignalConfig getDefaultInstanceForType() {
      return SdkCrashSignalConfig.getDefaultInstance();
    }

    @java.lang.Override
    public SdkCrashSignalConfig build() {
      // isInitialized on this message always returns true, so build never throws here and yields
      // the same message buildPartial does.
      SdkCrashSignalConfig result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public SdkCrashSignalConfig buildPartial() {
      // Each call makes a new message from the builder's current flags, so later setter calls do
      // not change messages already built.
      SdkCrashSignalConfig result = new SdkCrashSignalConfig(this);
      result.crashTrackingEnabled_ = crashTrackingEnabled_;
      result.anrTrackingEnabled_ = anrTrackingEnabled_;
      onBuilt();
      return result;
    }

    // The library exposes its covariant overloads under separate names; these forward to them.
    @java.lang.Override
    public GeneratedMessageV3.b_2 clone_4() {
      return clone();
    }
    @java.lang.Override
    public MessageLite.Builder clone_2() {
      return clone();
    }
    @java.lang.Override
    public com.explorestack.protobuf.a_2.a_3 clone_3() {
      return clone();
    }
    @java.lang.Override
    public Builder clone() {
      return (Builder) super.clone_4();
    }
    @java.lang.Override
    public Message.Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return setField_2(field, value);
    }
    @java.lang.Override
    public Builder setField_2(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField_2(field, value);
    }
    @java.lang.Override
    public Message.Builder clearField(
        Descriptors.FieldDescriptor field) {
      return clearField_2(field);
    }
    @java.lang.Override
    public Builder clearField_2(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField_2(field);
    }
    @java.lang.Override
    public GeneratedMessageV3.b_2 clearOneof_2(
        Descriptors.OneofDescriptor oneof) {
      return clearOneof(oneof);
    }
    @java.lang.Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof_2(oneof);
    }
    @java.lang.Override
    public Message.Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return setRepeatedField_2(field, index, value);
    }
    @java.lang.Override
    public Builder setRepeatedField_2(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField_2(field, index, value);
    }
    @java.lang.Override
    public Message.Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return addRepeatedField_2(field, value);
    }
    @java.lang.Override
    public Builder addRepeatedField_2(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField_2(field, value);
    }
    /**
     * A message of this exact type takes the typed mergeFrom below; any other Message goes to the
     * superclass merge.
     */
    @java.lang.Override
    public Builder mergeFrom(Message other) {
      if (other instanceof SdkCrashSignalConfig) {
        return mergeFrom((SdkCrashSignalConfig)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SdkCrashSignalConfig other) {
      // An identity check: the default instance has both flags false, so merging it would change
      // no field.
      if (other == SdkCrashSignalConfig.getDefaultInstance()) return this;
      // Only true values are copied, so merging never turns a flag off. Example: a builder with
      // crash tracking true merged with a message whose crash tracking is false keeps true, while
      // a false builder flag merged with a true message becomes true.
      if (other.getCrashTrackingEnabled() != false) {
        setCrashTrackingEnabled(other.getCrashTrackingEnabled());
      }
      if (other.getAnrTrackingEnabled() != false) {
        setAnrTrackingEnabled(other.getAnrTrackingEnabled());
      }
      // Unknown fields are merged after the two flags, and onChanged runs once for the whole
      // merge.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // No field is required, so a builder in any state can be built.
      return true;
    }

    @java.lang.Override
    public com.explorestack.protobuf.a_2.a_3 mergeFrom_5(
        l_2 input,
        v_2 extensionRegistry)
        throws IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @java.lang.Override
    public Builder mergeFrom(
        l_2 input,
        v_2 extensionRegistry)
        throws java.io.IOException {
      // Stays null if parsing throws before any message exists, in which case nothing is merged.
      SdkCrashSignalConfig parsedMessage = null;
      try {
        parsedMessage = (SdkCrashSignalConfig) PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Keeps the fields read before the failure so the finally block merges them into this
        // builder before the exception leaves.
        parsedMessage = (SdkCrashSignalConfig) e.getUnfinishedMessage();
        // Throws the underlying IOException where there is one, instead of the protocol wrapper.
        throw e.unwrapIOException();
      } finally {
        // Runs whether parsing succeeded or failed, so this builder gains whatever was parsed
        // either way.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Builder copy of field 1, false until set; buildPartial copies it into each new message.
     */
    private boolean crashTrackingEnabled_ ;
    /**
     * <pre>
     * Configuration for crash tracking feature
     * </pre>
     *
     * <code>bool crash_tracking_enabled = 1;</code>
     * @return The crashTrackingEnabled.
     */
    @java.lang.Override
    public boolean getCrashTrackingEnabled() {
      return crashTrackingEnabled_;
    }
    /**
     * <pre>
     * Configuration for crash tracking feature
     * </pre>
     *
     * <code>bool crash_tracking_enabled = 1;</code>
     * @param value The crashTrackingEnabled to set.
     * @return This builder for chaining.
     */
    public Builder setCrashTrackingEnabled(boolean value) {

      crashTrackingEnabled_ = value;
      // Records the change after the assignment; clear methods and mergeFrom do the same.
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Configuration for crash tracking feature
     * </pre>
     *
     * <code>bool crash_tracking_enabled = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearCrashTrackingEnabled() {

      // Setting false is the same as clearing, since a false flag is not serialized.
      crashTrackingEnabled_ = false;
      onChanged();
      return this;
    }

    /**
     * Builder copy of field 2, false until set; buildPartial copies it into each new message.
     */
    private boolean anrTrackingEnabled_ ;
    /**
     * <pre>
     * Configuration for ANR (Application Not Responding) tracking feature
     * </pre>
     *
     * <code>bool anr_tracking_enabled = 2;</code>
     * @return The anrTrackingEnabled.
     */
    @java.lang.Override
    public boolean getAnrTrackingEnabled() {
      return anrTrackingEnabled_;
    }
    /**
     * <pre>
     * Configuration for ANR (Application Not Responding) tracking feature
     * </pre>
     *
     * <code>bool anr_tracking_enabled = 2;</code>
     * @param value The anrTrackingEnabled to set.
     * @return This builder for chaining.
     */
    public Builder setAnrTrackingEnabled(boolean value) {

      anrTrackingEnabled_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Configuration for ANR (Application Not Responding) tracking feature
     * </pre>
     *
     * <code>bool anr_tracking_enabled = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAnrTrackingEnabled() {

      // Back to false, the same state as setAnrTrackingEnabled(false).
      anrTrackingEnabled_ = false;
      onChanged();
      return this;
    }
    @java.lang.Override
    public Message.Builder setUnknownFields(
        final e2_2 unknownFields) {
      return setUnknownFields_2(unknownFields);
    }

    @java.lang.Override
    public final Builder setUnknownFields_2(
        final e2_2 unknownFields) {
      // Replaces all unknown fields, unlike mergeUnknownFields, which adds to the ones already
      // held.
      return (Builder) super.setUnknownFields_2(unknownFields);
    }

    @java.lang.Override
    public GeneratedMessageV3.b_2 mergeUnknownFields_2(
        final e2_2 unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final e2_2 unknownFields) {
      return (Builder) super.mergeUnknownFields_2(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:bidmachine.protobuf.SdkCrashSignalConfig)
  }

  // @@protoc_insertion_point(class_scope:bidmachine.protobuf.SdkCrashSignalConfig)
  private static final SdkCrashSignalConfig DEFAULT_INSTANCE;
  static {
    // Created once when the class loads with both flags false; newBuilder, getDefaultInstance and
    // the identity checks in toBuilder and mergeFrom all use this one object.
    DEFAULT_INSTANCE = new SdkCrashSignalConfig();
  }

  public static SdkCrashSignalConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final f1
      PARSER = new com.explorestack.protobuf.b_2() {
    @java.lang.Override
    public SdkCrashSignalConfig parsePartialFrom(
        l_2 input,
        v_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      // May return an exception carrying a partly filled message; the superclass parse methods are
      // left to check that the message is complete.
      return new SdkCrashSignalConfig(input, extensionRegistry);
    }
  };

  public static f1 parser() {
    return PARSER;
  }

  @java.lang.Override
  public f1 getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public MessageLite getDefaultInstanceForType_2() {
    return getDefaultInstanceForType();
  }

  @java.lang.Override
  public SdkCrashSignalConfig getDefaultInstanceForType() {
    // The message and its Builder both give this same shared instance for
    // getDefaultInstanceForType.
    return DEFAULT_INSTANCE;
  }

}

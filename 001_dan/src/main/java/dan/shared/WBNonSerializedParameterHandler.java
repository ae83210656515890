package dan.shared;

/** Parameter, die nicht serialisiert werden. */
public interface WBNonSerializedParameterHandler
{
}

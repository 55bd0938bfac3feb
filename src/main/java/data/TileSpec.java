package data;

// one tile size entry of a tile table
public final class TileSpec {
}

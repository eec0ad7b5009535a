/*
 * Static layout tables for three instanced object sets, one flower set and two grass sets, each
 * split into the same 4 by 4 grid of overlapping ground tiles. Every tile pairs a bounding box
 * with a slice of its set's instance data, given as offset and count, and the slices run back to
 * back in array order. Each array is wrapped in a TiledInstances together with the one culledTiles
 * array, so all three sets are built over the same flags. Static initializers run top to bottom,
 * so each array must be declared above the TiledInstances that takes it.
 */
package org.nortavo.livewallpapertulips.common.flowers;

import org.nortavo.livewallpapertulips.common.BoundingBox;
import org.nortavo.livewallpapertulips.common.Point3D;

public class GrassPositions {

	/**
	 * Created before the three TiledInstances below so it is not null when passed in; its length
	 * of 16 equals the tile count of each array, and the same array reference goes to all three
	 * constructors.
	 */
	static boolean[] culledTiles = new boolean[16];

	/**
	 * Tiles are listed with x as the outer step and y as the inner: tile i has min corner x = -225
	 * + 100*(i/4), y = -225 + 100*(i%4), and each box spans 150 units on x and y and 30 on z, so
	 * neighbours overlap by 50. Example: i = 5 gives x = -125, y = -125, matching the sixth entry.
	 */
	static Tile[] tilesFlowers = {

	new Tile() {
		{

			// Each entry is an anonymous Tile subclass whose instance initializer assigns the
			// inherited fields; a tile with count 0, like this one, owns an empty slice and shares
			// its offset with the next tile.
			boundingBox = new BoundingBox(new Point3D(-225, -225, 0), new Point3D(-75, -75, 30));
			instancesOffset = 0;
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -125, 0), new Point3D(-75, 25, 30));
			// Offsets are the running sum of earlier counts: this tile starts at 0 + 0 = 0 and
			// covers instance 0, so the next starts at 0 + 1 = 1. Changing one count means
			// shifting every later offset.
			instancesOffset = 0;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -25, 0), new Point3D(-75, 125, 30));
			instancesOffset = 1;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, 75, 0), new Point3D(-75, 225, 30));
			instancesOffset = 2;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -225, 0), new Point3D(25, -75, 30));
			instancesOffset = 3;
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -125, 0), new Point3D(25, 25, 30));
			instancesOffset = 3;
			instancesCount = 2;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -25, 0), new Point3D(25, 125, 30));
			instancesOffset = 5;
			instancesCount = 3;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, 75, 0), new Point3D(25, 225, 30));
			instancesOffset = 8;
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -225, 0), new Point3D(125, -75, 30));
			instancesOffset = 8;
			instancesCount = 2;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -125, 0), new Point3D(125, 25, 30));
			instancesOffset = 10;
			instancesCount = 2;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -25, 0), new Point3D(125, 125, 30));
			instancesOffset = 12;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, 75, 0), new Point3D(125, 225, 30));
			instancesOffset = 13;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -225, 0), new Point3D(225, -75, 30));
			instancesOffset = 14;
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -125, 0), new Point3D(225, 25, 30));
			instancesOffset = 14;
			instancesCount = 1;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -25, 0), new Point3D(225, 125, 30));
			instancesOffset = 15;
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, 75, 0), new Point3D(225, 225, 30));
			instancesOffset = 15;
			// Last flower tile: offset 15 plus count 0 gives 15 flower instances across the grid.
			instancesCount = 0;
		}
	}

	};

	/**
	 * Must stay below tilesFlowers and culledTiles; placed above them, static initialization would
	 * pass null.
	 */
	static TiledInstances TILES_FLOWERS = new TiledInstances(tilesFlowers, culledTiles);

	/**
	 * Same grid and tile order as tilesFlowers, with its own offsets and counts.
	 */
	static Tile[] tilesGrass1 = {

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -225, 0), new Point3D(-75, -75, 30));
			instancesOffset = 0;
			instancesCount = 16;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -125, 0), new Point3D(-75, 25, 30));
			instancesOffset = 16;
			instancesCount = 21;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -25, 0), new Point3D(-75, 125, 30));
			instancesOffset = 37;
			instancesCount = 19;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, 75, 0), new Point3D(-75, 225, 30));
			instancesOffset = 56;
			instancesCount = 15;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -225, 0), new Point3D(25, -75, 30));
			instancesOffset = 71;
			instancesCount = 23;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -125, 0), new Point3D(25, 25, 30));
			instancesOffset = 94;
			instancesCount = 27;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -25, 0), new Point3D(25, 125, 30));
			instancesOffset = 121;
			instancesCount = 20;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, 75, 0), new Point3D(25, 225, 30));
			instancesOffset = 141;
			instancesCount = 27;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -225, 0), new Point3D(125, -75, 30));
			instancesOffset = 168;
			instancesCount = 21;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -125, 0), new Point3D(125, 25, 30));
			instancesOffset = 189;
			instancesCount = 22;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -25, 0), new Point3D(125, 125, 30));
			instancesOffset = 211;
			instancesCount = 30;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, 75, 0), new Point3D(125, 225, 30));
			instancesOffset = 241;
			instancesCount = 16;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -225, 0), new Point3D(225, -75, 30));
			instancesOffset = 257;
			instancesCount = 20;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -125, 0), new Point3D(225, 25, 30));
			instancesOffset = 277;
			instancesCount = 23;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -25, 0), new Point3D(225, 125, 30));
			instancesOffset = 300;
			instancesCount = 22;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, 75, 0), new Point3D(225, 225, 30));
			instancesOffset = 322;
			// Final slice runs from 322 to 338, so this set holds 322 + 17 = 339 instances.
			instancesCount = 17;
		}
	}

	};

	/**
	 * Receives the same culledTiles reference as TILES_FLOWERS and TILES_GRASS2.
	 */
	static TiledInstances TILES_GRASS1 = new TiledInstances(tilesGrass1, culledTiles);

	static Tile[] tilesGrass2 = {

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -225, 0), new Point3D(-75, -75, 30));
			instancesOffset = 0;
			instancesCount = 3;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -125, 0), new Point3D(-75, 25, 30));
			instancesOffset = 3;
			instancesCount = 5;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, -25, 0), new Point3D(-75, 125, 30));
			instancesOffset = 8;
			instancesCount = 13;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-225, 75, 0), new Point3D(-75, 225, 30));
			instancesOffset = 21;
			instancesCount = 4;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -225, 0), new Point3D(25, -75, 30));
			instancesOffset = 25;
			instancesCount = 4;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -125, 0), new Point3D(25, 25, 30));
			instancesOffset = 29;
			instancesCount = 17;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, -25, 0), new Point3D(25, 125, 30));
			instancesOffset = 46;
			instancesCount = 26;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-125, 75, 0), new Point3D(25, 225, 30));
			instancesOffset = 72;
			instancesCount = 6;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -225, 0), new Point3D(125, -75, 30));
			instancesOffset = 78;
			instancesCount = 7;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -125, 0), new Point3D(125, 25, 30));
			instancesOffset = 85;
			instancesCount = 22;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, -25, 0), new Point3D(125, 125, 30));
			instancesOffset = 107;
			instancesCount = 18;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(-25, 75, 0), new Point3D(125, 225, 30));
			instancesOffset = 125;
			instancesCount = 12;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -225, 0), new Point3D(225, -75, 30));
			instancesOffset = 137;
			// Empty tile: count 0 leaves 137 as the offset of the following tile too.
			instancesCount = 0;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -125, 0), new Point3D(225, 25, 30));
			instancesOffset = 137;
			instancesCount = 8;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, -25, 0), new Point3D(225, 125, 30));
			instancesOffset = 145;
			instancesCount = 9;
		}
	},

	new Tile() {
		{

			boundingBox = new BoundingBox(new Point3D(75, 75, 0), new Point3D(225, 225, 30));
			instancesOffset = 154;
			// Ends the set at 154 + 3 = 157 instances.
			instancesCount = 3;
		}
	}

	};

	/**
	 * Declared last, after tilesGrass2 and culledTiles, so both are set when it is built.
	 */
	static TiledInstances TILES_GRASS2 = new TiledInstances(tilesGrass2, culledTiles);
}

/*
 * Each grid cell is a single ImageView created in code. onBindViewHolder loads the file at
 * images[position] with Glide and sets a click listener that starts AnimeGeneratorActivity with
 * the extras "fromFavorites" and "favFilePath".
 */
package images

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import java.io.File

/**
 * Grid of the saved favourite images (file paths); a tap opens the generator's favourite page
 * for that image.
 */
class AnimeImageAdapter(private val images: List<String>, private val context: Context) :
    RecyclerView.Adapter<AnimeImageAdapter.ImageHolder>() {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        /**
         * Cell height is half the screen width in pixels, so a 1080 px wide screen gives 540 px
         * cells; the width fills the parent.
         */
        val size = parent.resources.displayMetrics.widthPixels / 2
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val path = images[position]
        Glide.with(context).load(File(path)).into(holder.imageView)
        // The listener is replaced on every bind, so a recycled holder opens the path it now shows
        // rather than the one it held before.
        holder.imageView.setOnClickListener {
            val intent = Intent(context, AnimeGeneratorActivity::class.java)
            intent.putExtra("fromFavorites", true)
            intent.putExtra("favFilePath", path)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = images.size
}

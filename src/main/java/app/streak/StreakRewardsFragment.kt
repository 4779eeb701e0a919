/*
 * Shows the milestone rewards in a two-column RecyclerView. onViewCreated opens the preference
 * file named after the package and builds one StreaksDataModel per milestone from the saved
 * streak. It then hands the list to RewardsAdapter. The list is built once there, and nothing in
 * this fragment rebuilds it when the streak changes.
 */
package app.streak

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jump.rope.training.R

/**
 * Two-column grid of all 15 milestones. Each is unlocked when VideoStreakCount (the day count the players keep) reaches its
 * number.
 */
class StreakRewardsFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView

    /**
     * Set in onViewCreated; buildRewardList reads it with !! and needs it set first.
     */
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_streak, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
        recyclerView = view.findViewById(R.id.rewardsRecyclerView)
        // Two columns match the even/odd margin split in RewardsAdapter.
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        val rewardsList = buildRewardList()
        // No adapter is attached when the fragment has no activity.
        val adapter = activity?.let { RewardsAdapter(rewardsList, requireContext(), it) }
        recyclerView.adapter = adapter
    }

    fun buildRewardList(): List<StreaksDataModel> {
        val rewardList = mutableListOf<StreaksDataModel>()

        val numbers = listOf(
            1,
            2,
            3,
            5,
            7,
            10,
            30,
            45,
            60,
            90,
            120,
            180,
            250,
            300,
            365
        )
        val names = listOf(
            "Radiant Beginnings",
            "Joyful Success Duet",
            "Triumphant Harmony",
            "Ascending Bliss",
            "Lucky Streak Symphony",
            "Perfect Ten Euphoria",
            "Marvelous Month Milestone",
            "Fortune Flourish Fiesta",
            "Endurance Odyssey of Joy",
            "Quarter Quest Jubilation",
            "Century of Cheerful Dedication",
            "Half-Year Heroic Highs",
            "Tenacious Trail of Happiness",
            "Triple Century Jubilance",
            "Yearlong Victory Voyage",
        )

        for (i in numbers.indices) {
            val name = names[i]
            val number = numbers[i]
            // This always names the badge for the milestone, while imageName below shows the lock
            // until the milestone is achieved. The sample dialog for locked items uses this name.
            val imageNumberName = "${i + 1}.png"
            val imageName: String
            val checkStreak = prefs?.getInt("VideoStreakCount", 0)
            Log.d("VideoStreak", "VideoStreakCount: $checkStreak, number = ${numbers[i]}")
            // A missing VideoStreakCount counts as 0, which locks every milestone. For example, a
            // streak of 7 unlocks 1, 2, 3, 5 and 7 and locks 10 onward.
            val isAchieved = (prefs?.getInt("VideoStreakCount", 0)!!) >= numbers[i]
            val temp = (i+1)
            if (isAchieved) {
                imageName = "${i + 1}.png"
            } else {
                imageName = "lock-old.png"
            }

            // Achieved rewards use the share text instead of the locked description
            var descriptionId = resources.getIdentifier("achieve_Desc_$temp", "string", context?.packageName)
            if (isAchieved) {
                descriptionId = resources.getIdentifier("share_Desc_$temp", "string", context?.packageName)
            }
            // Both string sets are formatted with the milestone number. For example, the locked 10
            // item reads achieve_Desc_6 with 10.
            val description = resources.getString(descriptionId, number)

            rewardList.add(
                StreaksDataModel(
                    number,
                    name,
                    description,
                    isAchieved,
                    imageName,
                    imageNumberName
                )
            )
        }

        return rewardList
    }

}

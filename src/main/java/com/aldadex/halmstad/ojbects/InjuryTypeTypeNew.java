/*
 * Lists the injury types a user can choose, each with a fixed numeric id and a title that is read
 * from the app's string resources. The id is what gets stored: Training.toJSON sends getId() under
 * "injuryTypeNew". The title is what gets shown, and toString returns it, so these values display
 * as localized text wherever they are rendered by toString. Declaration order does not follow id
 * order, so ordinal() and getId() differ from the fifth constant onward.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeTypeNew implements Injury
{
	FHInjuryTypeNewNotDefined(-1),
	FHInjuryTypeNewConcussion(300),
	FHInjuryTypeNewFracture(301),
	FHInjuryTypeNewOtherBoneInjury(302),
	/** Its own id, the next free one after 314: 302 is other bone injury's, and the other ids stay as stored. */
	FHInjuryTypeNewDislocationSubluxation(315),
	FHInjuryTypeNewSprainLigamentInjury(303),
	FHInjuryTypeNewLesionOfMeniscusCartilage(304),
	FHInjuryTypeNewMuscleRuptureTearStrain(305),
	FHInjuryTypeNewTendonRuptureTendinopathy(306),
	FHInjuryTypeNewSynovitisEffusion(307),
	FHInjuryTypeNewOveruseSymptomsUnspecified(308),
	FHInjuryTypeNewHaematomaContusionBruise(309),
	FHInjuryTypeNewAbrasion(310),
	FHInjuryTypeNewLaceration(311),
	FHInjuryTypeNewNerveInjury(312),
	FHInjuryTypeNewDentalInjury(313),
	FHInjuryTypeNewOtherType(314);
	
	/**
	 * The -1 default never survives, because every constant passes its own id to the constructor.
	 */
	private int id = -1;
	
	private InjuryTypeTypeNew(int id)
	{
		this.id = id;
	}
        
        /**
         * Returns the stored id, for example 315 for dislocation/subluxation, and not its position
         * in values().
         */
        public int getId()
            {
                return id;
            }
	
	/**
	 * Looks the text up through HalmstadGlobal's context on every call, so that context must be
	 * set, and the result follows the current locale. Each of the 17 constants has a case, so the
	 * empty start value is never returned.
	 */
	public String getTitle()
	{
		String result = "";
		switch (this)
		{
			// The not-defined value shows the "choose" prompt rather than an injury name.
			case FHInjuryTypeNewNotDefined : result = HalmstadGlobal.getContext().getString(R.string.choose); break;
			case FHInjuryTypeNewConcussion: result = HalmstadGlobal.getContext().getString(R.string.concussion); break;
			case FHInjuryTypeNewFracture: result = HalmstadGlobal.getContext().getString(R.string.fracture); break;
			case FHInjuryTypeNewOtherBoneInjury: result = HalmstadGlobal.getContext().getString(R.string.other_bone_injury); break;
			case FHInjuryTypeNewDislocationSubluxation: result = HalmstadGlobal.getContext().getString(R.string.dislocation_subluxation); break;
			case FHInjuryTypeNewSprainLigamentInjury: result = HalmstadGlobal.getContext().getString(R.string.sprain_ligament_injury); break;
			case FHInjuryTypeNewLesionOfMeniscusCartilage: result = HalmstadGlobal.getContext().getString(R.string.lesion_of_meniscus_cartilage); break;
			case FHInjuryTypeNewMuscleRuptureTearStrain: result = HalmstadGlobal.getContext().getString(R.string.muscle_rupture_tear_strain); break;
			case FHInjuryTypeNewTendonRuptureTendinopathy: result = HalmstadGlobal.getContext().getString(R.string.tendon_rupture_tendinopathy); break;
			case FHInjuryTypeNewSynovitisEffusion: result = HalmstadGlobal.getContext().getString(R.string.synovitis_effusion); break;
			case FHInjuryTypeNewOveruseSymptomsUnspecified: result = HalmstadGlobal.getContext().getString(R.string.overuse_symptoms_unspecified); break;
			case FHInjuryTypeNewHaematomaContusionBruise: result = HalmstadGlobal.getContext().getString(R.string.haematoma_contusion_bruise); break;
			case FHInjuryTypeNewAbrasion: result = HalmstadGlobal.getContext().getString(R.string.abrasion); break;
			case FHInjuryTypeNewLaceration: result = HalmstadGlobal.getContext().getString(R.string.laceration); break;
			case FHInjuryTypeNewNerveInjury: result = HalmstadGlobal.getContext().getString(R.string.nerve_injury); break;
			case FHInjuryTypeNewDentalInjury: result = HalmstadGlobal.getContext().getString(R.string.dental_injury); break;
			case FHInjuryTypeNewOtherType: result = HalmstadGlobal.getContext().getString(R.string.other_type); break;
		}
		
		return result;
	}

	@Override
	public String toString() 
	{
		return this.getTitle();
	}
}
